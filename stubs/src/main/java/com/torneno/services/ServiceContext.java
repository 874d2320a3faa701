// Stands in for the platform's service context: the locale of the current request.
package com.torneno.services;

import java.util.Locale;

public class ServiceContext {
  private final Locale locale;

  public ServiceContext(Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }
}
