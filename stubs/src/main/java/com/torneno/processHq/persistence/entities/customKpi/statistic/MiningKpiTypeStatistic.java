// Stands in for the platform's statistic (aggregation) KPI type.
package com.torneno.processHq.persistence.entities.customKpi.statistic;

import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

public class MiningKpiTypeStatistic extends MiningKpiType {
  private String kpiUnit;
  private KpiMeasureOption kpiMeasureOption;

  public String getKpiUnit() {
    return kpiUnit;
  }

  public void setKpiUnit(String kpiUnit) {
    this.kpiUnit = kpiUnit;
  }

  public KpiMeasureOption getKpiMeasureOption() {
    return kpiMeasureOption;
  }

  public void setKpiMeasureOption(KpiMeasureOption kpiMeasureOption) {
    this.kpiMeasureOption = kpiMeasureOption;
  }
}
