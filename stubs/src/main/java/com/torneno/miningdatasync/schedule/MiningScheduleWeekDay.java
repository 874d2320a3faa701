// Stands in for the platform's sync schedule week days.
package com.torneno.miningdatasync.schedule;

public enum MiningScheduleWeekDay {
  MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
