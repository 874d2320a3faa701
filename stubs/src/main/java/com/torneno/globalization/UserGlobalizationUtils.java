// Stands in for the platform's globalization utilities: the time zone of the platform file.
package com.torneno.globalization;

import com.torneno.common.config.PlatformFile;

import java.util.TimeZone;

public final class UserGlobalizationUtils {
  private UserGlobalizationUtils() {}

  public static TimeZone getPrimaryTimeZone() {
    return TimeZone.getTimeZone(PlatformFile.current().optString("timeZone", "UTC"));
  }
}
