// Stands in for the platform's dictionary: text keys and expression values, in the order given.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImmutableDictionary {
  private final Map<String, Value> entries;

  /** Pairs a list of text keys with a list of text values. */
  public ImmutableDictionary(Value keys, Value values) {
    this(new LinkedHashMap<>());
    String[] keyArray = (String[]) keys.getValue();
    String[] valueArray = (String[]) values.getValue();
    for (int i = 0; i < keyArray.length; i++) {
      entries.put(keyArray[i], Type.STRING.valueOf(valueArray[i]));
    }
  }

  public ImmutableDictionary(Map<String, Value> entries) {
    this.entries = entries;
  }

  public static ImmutableDictionary empty() {
    return new ImmutableDictionary(Collections.emptyMap());
  }

  public Value get(String key) {
    return entries.get(key);
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
