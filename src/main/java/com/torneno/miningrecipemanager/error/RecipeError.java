/*
 * Holds one recipe failure as an error code, its message parameters and an optional underlying
 * exception, and renders the message for a given locale through LocaleFormatter. Reports collect
 * these objects, and callers read them back through the getters.
 */
package com.torneno.miningrecipemanager.error;

import com.torneno.core.util.PortablePreconditions;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class RecipeError {
  private final ErrorCode errorCode;
  private final List<Object> parameters;
  private final Optional<Exception> rootCause;

  public RecipeError(ErrorCode errorCode, Object... parameters) {
    // Calling new RecipeError(code, e) with an Exception selects the other constructor, so e
    // becomes the root cause rather than a message parameter.
    this(errorCode, null, parameters);
  }

  public RecipeError(ErrorCode errorCode, Exception rootCause, Object... parameters) {
    PortablePreconditions.checkNotNull(errorCode);
    this.errorCode = errorCode;
    // Arrays.asList gives a fixed-size list over the varargs array; with no parameters it is
    // empty.
    this.parameters = Arrays.asList(parameters);
    // A null cause is stored as an empty Optional, so getRootCause never returns null.
    this.rootCause = Optional.ofNullable(rootCause);
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  public List<Object> getParameters() {
    return parameters;
  }

  public Optional<Exception> getRootCause() {
    return rootCause;
  }

  public String getLocalizedErrorMessage(Locale locale) {
    return new LocaleFormatter(locale).format(this.errorCode, this.parameters.toArray());
  }
}
