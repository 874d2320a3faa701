// Stands in for the platform's count options of a count KPI.
package com.torneno.processHq.persistence.entities.customKpi.count;

public enum KpiCountOption {
  OCCURRENCE, CASE
}
