// Stands in for the platform's service context provider: the locale of the platform file.
package com.torneno.services.spring;

import com.torneno.common.config.PlatformFile;
import com.torneno.services.ServiceContext;

import java.util.Locale;

public class ServiceContextProvider {
  private final PlatformFile platformFile;

  public ServiceContextProvider(PlatformFile platformFile) {
    this.platformFile = platformFile;
  }

  public ServiceContext get() {
    return new ServiceContext(Locale.forLanguageTag(platformFile.optString("locale", "en-US")));
  }
}
