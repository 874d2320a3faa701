// Stands in for the platform's Spring configuration of Process HQ texts.
package com.torneno.processHq.utils.text;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessHqTextUtilsSpringConfig {

  @Bean
  public ScopeResourceStringAccessor scopeResourceStringAccessor() {
    return new ScopeResourceStringAccessor();
  }
}
