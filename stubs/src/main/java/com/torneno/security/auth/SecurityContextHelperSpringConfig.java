// Stands in for the platform's Spring configuration of the security context.
package com.torneno.security.auth;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.PlatformFile;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AppianSharedSpringConfig.class)
public class SecurityContextHelperSpringConfig {

  @Bean
  public SecurityContextProvider securityContextProvider(PlatformFile platformFile) {
    return new SecurityContextProvider(platformFile);
  }
}
