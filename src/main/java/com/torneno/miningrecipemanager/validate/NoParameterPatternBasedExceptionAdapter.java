/*
 * Maps an exception to a parameterless RecipeError when the exception's type fits and its message
 * equals a fixed text.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class NoParameterPatternBasedExceptionAdapter implements ThirdPartyLibraryExceptionAdapter {
  private final ErrorCode errorCode;
  private final Class<? extends Exception> expectedExceptionType;
  private final String errorMessage;

  public NoParameterPatternBasedExceptionAdapter(final ErrorCode errorCode, final Class<? extends Exception> expectedExceptionType, final String errorMessage) {
    this.errorCode = errorCode;
    this.expectedExceptionType = expectedExceptionType;
    this.errorMessage = errorMessage;
  }

  @Override
  public RecipeError getRecipeErrorFromException(final Exception e) {
    // A null expected type accepts any exception; a type mismatch returns null so the caller can
    // try the next adapter.
    if (expectedExceptionType != null && !expectedExceptionType.isAssignableFrom(e.getClass())) {
      return null;
    }

    // String.valueOf turns a null message into "null", and the test is exact text equality, not a
    // pattern match.
    final String message = String.valueOf(e.getMessage());
    return errorMessage.equals(message) ? new RecipeError(errorCode, e) : null;
  }
}
