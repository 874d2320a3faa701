// Stands in for the platform's units of an SLA KPI's duration.
package com.torneno.processHq.persistence.entities.customKpi.sla;

public enum KpiSlaDurationUnitOption {
  SECONDS, MINUTES, HOURS, DAYS, WEEKS, MONTHS, YEARS
}
