/*
 * Groups the recipe functions, manager and provisioning Spring configurations into one
 * configuration class, so importing this class alone brings in every bean those three
 * configurations define.
 */
package com.torneno.miningrecipemanager;

import com.torneno.miningrecipemanager.functions.MiningRecipeFunctionsSpringConfig;
import com.torneno.miningrecipemanager.manager.MiningRecipeManagerSpringConfig;
import com.torneno.miningrecipemanager.provision.MiningRecipeProvisionSpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({MiningRecipeFunctionsSpringConfig.class, MiningRecipeManagerSpringConfig.class, MiningRecipeProvisionSpringConfig.class})
public class MiningRecipeManagerCoreSpringConfig {
}
