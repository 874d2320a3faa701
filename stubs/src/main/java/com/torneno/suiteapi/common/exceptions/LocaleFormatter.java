// Stands in for the platform's message formatter: an error code's message in a locale, with its parameters.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public class LocaleFormatter {
  private final Locale locale;

  public LocaleFormatter(Locale locale) {
    this.locale = locale;
  }

  public String format(ErrorCode errorCode, Object... parameters) {
    return new MessageFormat(errorCode.getMessagePattern(), locale).format(parameters);
  }
}
