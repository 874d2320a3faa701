// Stands in for the platform's reaction function: a function of its expression language, found by its key.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
  String getKey();

  Value activate(Value[] values);
}
