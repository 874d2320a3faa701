// Stands in for the platform's analysis configuration service: keeps the configurations in memory.
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;

public class MiningProcessAnalysisConfigService extends InMemoryStore<MiningProcessAnalysisConfig> {

  public Long createConfig(MiningProcessAnalysisConfig config) {
    return add(config);
  }
}
