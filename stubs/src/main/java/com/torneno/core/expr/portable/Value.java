// Stands in for the platform's expression values: a type and the value it holds.
package com.torneno.core.expr.portable;

import java.util.Arrays;

public final class Value {
  public static final Value TRUE = Type.BOOLEAN.valueOf(true);
  public static final Value FALSE = Type.BOOLEAN.valueOf(false);

  private final Type type;
  private final Object value;

  Value(Type type, Object value) {
    this.type = type;
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    return value instanceof Object[] array ? Arrays.toString(array) : String.valueOf(value);
  }
}
