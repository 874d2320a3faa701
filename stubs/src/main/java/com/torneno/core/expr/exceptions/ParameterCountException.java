// Stands in for the platform's check of the number of parameters an expression function is given.
package com.torneno.core.expr.exceptions;

public class ParameterCountException extends IllegalArgumentException {

  public ParameterCountException(String message) {
    super(message);
  }

  public static void check(Object[] parameters, int min, int max) {
    int count = parameters == null ? 0 : parameters.length;
    if (count < min || count > max) {
      throw new ParameterCountException(
          "Expected from " + min + " to " + max + " parameters, but was given " + count);
    }
  }
}
