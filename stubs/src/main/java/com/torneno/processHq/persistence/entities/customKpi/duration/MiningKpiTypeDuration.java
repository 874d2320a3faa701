// Stands in for the platform's duration KPI type.
package com.torneno.processHq.persistence.entities.customKpi.duration;

import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

public class MiningKpiTypeDuration extends MiningKpiType {
  private KpiDurationUnitOption kpiUnitOption;
  private KpiMeasureOption kpiMeasureOption;

  public KpiDurationUnitOption getKpiUnitOption() {
    return kpiUnitOption;
  }

  public void setKpiUnitOption(KpiDurationUnitOption kpiUnitOption) {
    this.kpiUnitOption = kpiUnitOption;
  }

  public KpiMeasureOption getKpiMeasureOption() {
    return kpiMeasureOption;
  }

  public void setKpiMeasureOption(KpiMeasureOption kpiMeasureOption) {
    this.kpiMeasureOption = kpiMeasureOption;
  }
}
