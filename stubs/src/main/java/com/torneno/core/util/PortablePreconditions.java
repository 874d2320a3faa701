// Stands in for the platform's preconditions.
package com.torneno.core.util;

public final class PortablePreconditions {
  private PortablePreconditions() {}

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
