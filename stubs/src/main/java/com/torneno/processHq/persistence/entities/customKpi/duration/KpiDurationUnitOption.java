// Stands in for the platform's units a duration KPI is shown in.
package com.torneno.processHq.persistence.entities.customKpi.duration;

public enum KpiDurationUnitOption {
  AUTOMATIC, DAYS_AND_HOURS, HOURS_AND_MINUTES, MINUTES_AND_SECONDS, MONTHS_AND_WEEKS, WEEKS_AND_DAYS, YEARS_AND_MONTHS
}
