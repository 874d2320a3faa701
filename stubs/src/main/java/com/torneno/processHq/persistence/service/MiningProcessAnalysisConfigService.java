// Stands in for the platform's analysis configuration service: keeps the configurations in memory.
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MiningProcessAnalysisConfigService {
  private final Map<Long, MiningProcessAnalysisConfig> configs = new ConcurrentHashMap<>();
  private final AtomicLong lastId = new AtomicLong();

  public Long createConfig(MiningProcessAnalysisConfig config) {
    long id = lastId.incrementAndGet();
    configs.put(id, config);
    return id;
  }

  public MiningProcessAnalysisConfig get(Long id) {
    return configs.get(id);
  }
}
