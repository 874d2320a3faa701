// Stands in for the platform's KPI field: what a KPI measures.
package com.torneno.processHq.persistence.entities.customKpi.field;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

public abstract class MiningKpiField {
  private MiningKpi miningKpi;

  public void setMiningKpi(MiningKpi miningKpi) {
    this.miningKpi = miningKpi;
  }
}
