// Stands in for the platform's site configuration: community edition and engineering features, from the platform file.
package com.torneno.suite.cfg;

import com.torneno.common.config.PlatformFile;

public class FeatureToggleConfiguration {
  private final PlatformFile platformFile;

  public FeatureToggleConfiguration(PlatformFile platformFile) {
    this.platformFile = platformFile;
  }

  public boolean isCommunityEditionInstanceEnabled() {
    return platformFile.optBoolean("communityEdition");
  }

  public boolean enableAppianEngineeringFeatures() {
    return platformFile.optBoolean("engineeringFeatures");
  }
}
