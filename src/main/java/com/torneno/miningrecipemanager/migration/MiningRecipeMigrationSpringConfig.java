/*
 * Registers the migration as a Spring bean named migrateToNewVersion, built with the
 * ParseJsonRecipeUtil resolved from the context; the validation config is imported alongside it.
 */
package com.torneno.miningrecipemanager.migration;

import com.torneno.miningrecipemanager.validate.MiningRecipeValidateSpringConfig;
import com.torneno.miningrecipemanager.validate.ParseJsonRecipeUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({MiningRecipeValidateSpringConfig.class})
public class MiningRecipeMigrationSpringConfig {

    @Bean
    public MigrateToVersion2 migrateToNewVersion(ParseJsonRecipeUtil parseJsonRecipeUtil) {
        return new MigrateToVersion2(parseJsonRecipeUtil);
    }
}
