// Stands in for the platform's sync schedule of a mining process.
package com.torneno.miningdatasync.schedule;

public final class MiningSyncSchedule {
  private boolean activated;
  private MiningScheduleFrequencyType frequency;
  private String scheduleTimeValue;
  private MiningScheduleWeekDay dayOfWeek;

  public boolean isActivated() {
    return activated;
  }

  public MiningScheduleFrequencyType getFrequency() {
    return frequency;
  }

  public String getScheduleTimeValue() {
    return scheduleTimeValue;
  }

  public MiningScheduleWeekDay getDayOfWeek() {
    return dayOfWeek;
  }

  public static class MiningSyncScheduleBuilder {
    private final MiningSyncSchedule schedule = new MiningSyncSchedule();

    public MiningSyncScheduleBuilder activated(boolean activated) {
      schedule.activated = activated;
      return this;
    }

    public MiningSyncScheduleBuilder frequency(MiningScheduleFrequencyType frequency) {
      schedule.frequency = frequency;
      return this;
    }

    public MiningSyncScheduleBuilder scheduleTimeValue(String scheduleTimeValue) {
      schedule.scheduleTimeValue = scheduleTimeValue;
      return this;
    }

    public MiningSyncScheduleBuilder dayOfWeek(MiningScheduleWeekDay dayOfWeek) {
      schedule.dayOfWeek = dayOfWeek;
      return this;
    }

    public MiningSyncSchedule build() {
      return schedule;
    }
  }
}
