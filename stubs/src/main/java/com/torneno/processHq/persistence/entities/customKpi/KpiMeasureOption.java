// Stands in for the platform's measures of a KPI.
package com.torneno.processHq.persistence.entities.customKpi;

public enum KpiMeasureOption {
  AVERAGE, MAX, MEDIAN, MIN, TOTAL
}
