// Stands in for the platform's runtime exception: an error code and its parameters.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;

  public AppianRuntimeException(ErrorCode errorCode, Object... parameters) {
    super(new LocaleFormatter(Locale.getDefault()).format(errorCode, parameters));
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
