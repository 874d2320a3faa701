// Stands in for the platform's shared Spring configuration: the platform file and the settings read from it.
package com.torneno.common.config;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianSharedSpringConfig {

  @Bean
  public PlatformFile platformFile() {
    return PlatformFile.read();
  }

  @Bean
  public SettingsProvider settingsProvider(PlatformFile platformFile) {
    return new SettingsProvider(platformFile);
  }

  @Bean
  public ServiceContextProvider serviceContextProvider(PlatformFile platformFile) {
    return new ServiceContextProvider(platformFile);
  }
}
