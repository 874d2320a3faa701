// Stands in for the platform's mining KPI service: keeps the KPIs in memory.
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

public class MiningKpiService extends InMemoryStore<MiningKpi> {

  public Long create(MiningKpi kpi) {
    return add(kpi);
  }
}
