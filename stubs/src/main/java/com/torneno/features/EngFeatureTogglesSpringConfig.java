// Stands in for the platform's Spring configuration of feature toggles and site configuration.
package com.torneno.features;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.PlatformFile;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AppianSharedSpringConfig.class)
public class EngFeatureTogglesSpringConfig {

  @Bean
  public FeatureToggleClient featureToggleClient() {
    return new FeatureToggleClient();
  }

  @Bean
  public FeatureToggleConfiguration featureToggleConfiguration(PlatformFile platformFile) {
    return new FeatureToggleConfiguration(platformFile);
  }
}
