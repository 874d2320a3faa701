// Stands in for the platform's SLA KPI type: its duration, in milliseconds, and whether it counts violations.
package com.torneno.processHq.persistence.entities.customKpi.sla;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

public class MiningKpiTypeSla extends MiningKpiType {
  private Boolean violation;
  private double duration;
  private KpiSlaDurationUnitOption durationUnitOption;

  public Boolean getViolation() {
    return violation;
  }

  public void setViolation(Boolean violation) {
    this.violation = violation;
  }

  public double getDuration() {
    return duration;
  }

  public void setDuration(double duration) {
    this.duration = duration;
  }

  public KpiSlaDurationUnitOption getDurationUnitOption() {
    return durationUnitOption;
  }

  public void setDurationUnitOption(KpiSlaDurationUnitOption durationUnitOption) {
    this.durationUnitOption = durationUnitOption;
  }
}
