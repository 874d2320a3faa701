// Stands in for the platform's KPI type: the part of a KPI that depends on its kind.
package com.torneno.processHq.persistence.entities.customKpi;

public abstract class MiningKpiType {
  private MiningKpi miningKpi;

  public void setMiningKpi(MiningKpi miningKpi) {
    this.miningKpi = miningKpi;
  }
}
