// Stands in for the platform's Spring configuration of security services.
package com.torneno.security;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.PlatformFile;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.user.service.GroupService;
import com.torneno.security.user.service.KdbRdbmsIdBinder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({AppianSharedSpringConfig.class, SecurityContextHelperSpringConfig.class})
public class SecuritySpringConfig {

  @Bean
  public SecurityEscalator securityEscalator(SecurityContextProvider securityContextProvider) {
    return new SecurityEscalator(securityContextProvider);
  }

  @Bean
  public GroupService groupService(PlatformFile platformFile) {
    return new GroupService(platformFile);
  }

  @Bean
  public KdbRdbmsIdBinder kdbRdbmsIdBinder() {
    return new KdbRdbmsIdBinder();
  }
}
