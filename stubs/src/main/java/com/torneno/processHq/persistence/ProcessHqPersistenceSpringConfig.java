// Stands in for the platform's Spring configuration of Process HQ persistence.
package com.torneno.processHq.persistence;

import com.torneno.processHq.persistence.helper.DefaultMiningObjectProvider;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(ProcessHqTextUtilsSpringConfig.class)
public class ProcessHqPersistenceSpringConfig {

  @Bean
  public MiningScopeService miningScopeService() {
    return new MiningScopeService();
  }

  @Bean
  public MiningKpiService miningKpiService() {
    return new MiningKpiService();
  }

  @Bean
  public MiningProcessAnalysisConfigService miningProcessAnalysisConfigService() {
    return new MiningProcessAnalysisConfigService();
  }

  @Bean
  public DefaultMiningObjectProvider defaultMiningObjectProvider(MiningScopeService miningScopeService,
      ScopeResourceStringAccessor scopeResourceStringAccessor) {
    return new DefaultMiningObjectProvider(miningScopeService, scopeResourceStringAccessor);
  }
}
