// Stands in for the platform's Spring configuration of the mining data sync.
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(MiningProcessServiceSpringConfig.class)
public class MiningDataSyncServiceSpringConfig {

  @Bean
  public MiningLoadJobService miningLoadJobService(MiningProcessService miningProcessService) {
    return new MiningLoadJobService(miningProcessService);
  }
}
