// Stands in for the platform's default aggregations of a KPI.
package com.torneno.processHq.persistence.entities.customKpi;

public enum KpiAggregationType {
  DAYS, WEEKS, MONTHS
}
