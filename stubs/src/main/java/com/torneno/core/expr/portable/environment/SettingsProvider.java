// Stands in for the platform's settings: the boolean settings of the platform file.
package com.torneno.core.expr.portable.environment;

import com.torneno.common.config.PlatformFile;

public class SettingsProvider {
  private final PlatformFile platformFile;

  public SettingsProvider(PlatformFile platformFile) {
    this.platformFile = platformFile;
  }

  public boolean getBoolean(String name) {
    return platformFile.optBoolean(name);
  }
}
