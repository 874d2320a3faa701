// Stands in for the platform's ways a KPI is displayed.
package com.torneno.processHq.persistence.entities.customKpi;

public enum KpiDisplayType {
  BOTH, ABSOLUTE, PERCENTAGE
}
