/*
 * Registers the expression function that provisions mining recipes as a Spring bean. Spring
 * resolves its four constructor arguments from the context built by the imported configurations,
 * one of which defines the recipe manager bean. The bean method only wires these into a new
 * ProvisionRecipeObjectsReaction.
 */
package com.torneno.miningrecipemanager.functions;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.miningrecipemanager.manager.MiningRecipeManager;
import com.torneno.miningrecipemanager.manager.MiningRecipeManagerSpringConfig;
import com.torneno.miningrecipemanager.provision.MiningRecipeProvisionSpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Spring configuration for the mining recipe functions package
 * Adds the reaction functions to the platform
 * (functions for use in Appian expressions)
 */
@Configuration
@Import({
    AppianSharedSpringConfig.class,
    EngFeatureTogglesSpringConfig.class,
    MiningRecipeManagerSpringConfig.class,
    MiningRecipeProvisionSpringConfig.class,
    SecurityContextHelperSpringConfig.class
})
public class MiningRecipeFunctionsSpringConfig {

  // Spring supplies each parameter from the application context; if no bean of one of these types
  // exists, context startup fails.
  @Bean
  public ProvisionRecipeObjectsReaction provisionRecipeObjectsReaction(FeatureToggleConfiguration featureToggleConfiguration,
      MiningRecipeManager miningRecipeManager,
      SecurityContextProvider securityContextProvider,
      ServiceContextProvider serviceContextProvider) {
    return new ProvisionRecipeObjectsReaction(featureToggleConfiguration, miningRecipeManager, securityContextProvider, serviceContextProvider);
  }
}
