// Stands in for the platform's remote development check: the platform file's remoteDev setting.
package com.torneno.core.expr.fn.info;

import com.torneno.core.expr.portable.environment.SettingsProvider;

public final class IsRemoteDevEnvironment {
  private IsRemoteDevEnvironment() {}

  public static boolean isRunningInRemoteDev(SettingsProvider settingsProvider) {
    return settingsProvider.getBoolean("remoteDev");
  }
}
