/*
 * Builds the recipe manager bean from the validator, provisioner, migration, feature toggle, load
 * job, security escalation and settings services found in the Spring context. The imported
 * configurations cover toggles, provisioning, migration, validation and security. The logger
 * factory is not injected; it comes from SLF4J's global binding.
 */
package com.torneno.miningrecipemanager.manager;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.migration.MigrateToVersion2;
import com.torneno.miningrecipemanager.migration.MiningRecipeMigrationSpringConfig;
import com.torneno.miningrecipemanager.provision.MiningRecipeProvisionSpringConfig;
import com.torneno.miningrecipemanager.provision.MiningRecipeProvisioner;
import com.torneno.miningrecipemanager.validate.MiningRecipeValidateSpringConfig;
import com.torneno.miningrecipemanager.validate.MiningRecipeValidator;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    EngFeatureTogglesSpringConfig.class,
    MiningRecipeProvisionSpringConfig.class,
    MiningRecipeMigrationSpringConfig.class,
    MiningRecipeValidateSpringConfig.class,
    SecuritySpringConfig.class
})
public class MiningRecipeManagerSpringConfig {

  @Bean
  public MiningRecipeManager miningRecipeManager(MiningRecipeValidator miningRecipeValidator, MiningRecipeProvisioner miningRecipeProvisioner,
      FeatureToggleClient featureToggleClient, FeatureToggleConfiguration featureToggleConfiguration,
      MiningLoadJobService miningLoadJobService, SecurityEscalator securityEscalator, MigrateToVersion2 migrateToVersion2, SettingsProvider settingsProvider) {
    // Argument order must match the MiningRecipeManagerImpl constructor, where the logger factory
    // sits between the load job service and the escalator. Returning the interface type means
    // injection points see only MiningRecipeManager.
    return new MiningRecipeManagerImpl(
        miningRecipeValidator,
        miningRecipeProvisioner,
        featureToggleClient,
        featureToggleConfiguration,
        miningLoadJobService,
        LoggerFactory.getILoggerFactory(),
        securityEscalator,
        migrateToVersion2,
        settingsProvider);
  }
}
