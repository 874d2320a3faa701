// Stands in for the platform's count KPI type.
package com.torneno.processHq.persistence.entities.customKpi.count;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

public class MiningKpiTypeCount extends MiningKpiType {
  private KpiCountOption kpiCountOption;

  public KpiCountOption getKpiCountOption() {
    return kpiCountOption;
  }

  public void setKpiCountOption(KpiCountOption kpiCountOption) {
    this.kpiCountOption = kpiCountOption;
  }
}
