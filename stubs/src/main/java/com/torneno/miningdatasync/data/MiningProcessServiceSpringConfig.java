// Stands in for the platform's Spring configuration of the mining process service.
package com.torneno.miningdatasync.data;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MiningProcessServiceSpringConfig {

  @Bean
  public MiningProcessService miningProcessService() {
    return new MiningProcessService();
  }
}
