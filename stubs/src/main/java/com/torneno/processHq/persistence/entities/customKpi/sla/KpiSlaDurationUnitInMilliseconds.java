// Stands in for the platform's SLA duration units, each with its length in milliseconds (a month of 30 days, a year of 365).
package com.torneno.processHq.persistence.entities.customKpi.sla;

public enum KpiSlaDurationUnitInMilliseconds {
  SECONDS(1_000L),
  MINUTES(60 * 1_000L),
  HOURS(60 * 60 * 1_000L),
  DAYS(24 * 60 * 60 * 1_000L),
  WEEKS(7 * 24 * 60 * 60 * 1_000L),
  MONTHS(30 * 24 * 60 * 60 * 1_000L),
  YEARS(365 * 24 * 60 * 60 * 1_000L);

  private final long milliseconds;

  KpiSlaDurationUnitInMilliseconds(long milliseconds) {
    this.milliseconds = milliseconds;
  }

  public static KpiSlaDurationUnitInMilliseconds getBySlaDurationUnitName(String unitName) {
    return valueOf(unitName);
  }

  public double toMilliseconds(double duration) {
    return duration * milliseconds;
  }
}
