// Stands in for the platform's sync schedule frequencies.
package com.torneno.miningdatasync.schedule;

public enum MiningScheduleFrequencyType {
  DAILY, WEEKLY, MONTHLY
}
