package com.torneno.miningrecipemanager.utils;

import com.torneno.globalization.UserGlobalizationUtils;
import com.torneno.jsonrpc.JSONObject;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningScheduleWeekDay;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;

/**
 * Functions for transforming mining sync schedule data
 */
public final class SyncScheduleUtils {

  /**
   * These keys make up the JSON object that is stored as the schedule time value.
   */
  private static final String HOUR_KEY = "hour";
  private static final String MINUTE_KEY = "minute";
  private static final String MERIDIEM_KEY = "meridiem";
  private static final String TIMEZONE_KEY = "timeZone";
  /**
   * The hour is on a 12-hour clock and is read together with the meridiem. 3 with AM gives 03:00.
   */
  private static final int DEFAULT_HOUR_VALUE = 3;
  private static final int DEFAULT_MINUTE_VALUE = 0;
  private static final String DEFAULT_MERIDIEM_VALUE = "AM";

  private SyncScheduleUtils() {}

  /**
   * Create a sync schedule with monthly frequency with default values for time and monday
   * @param isActivated The active state for the sync schedule to be created
   * @return A mining sync schedule
   */
  public static MiningSyncSchedule createDefaultSyncSchedule(boolean isActivated) {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(HOUR_KEY, DEFAULT_HOUR_VALUE);
    jsonObject.put(MINUTE_KEY, DEFAULT_MINUTE_VALUE);
    jsonObject.put(MERIDIEM_KEY, DEFAULT_MERIDIEM_VALUE);
    // The time is interpreted in the ID of the primary time zone, not in a fixed zone.
    jsonObject.put(TIMEZONE_KEY, UserGlobalizationUtils.getPrimaryTimeZone().getID());

    // The schedule time is stored as a JSON string. Monday is the day value stored alongside the
    // monthly frequency.
    return new MiningSyncSchedule.MiningSyncScheduleBuilder()
        .activated(isActivated)
        .frequency(MiningScheduleFrequencyType.MONTHLY)
        .scheduleTimeValue(jsonObject.toString())
        .dayOfWeek(MiningScheduleWeekDay.MONDAY)
        .build();
  }
}
