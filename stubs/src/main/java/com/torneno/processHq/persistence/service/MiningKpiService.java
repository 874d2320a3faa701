// Stands in for the platform's mining KPI service: keeps the KPIs in memory.
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MiningKpiService {
  private final Map<Long, MiningKpi> kpis = new ConcurrentHashMap<>();
  private final AtomicLong lastId = new AtomicLong();

  public Long create(MiningKpi kpi) {
    long id = lastId.incrementAndGet();
    kpis.put(id, kpi);
    return id;
  }

  public MiningKpi get(Long id) {
    return kpis.get(id);
  }
}
