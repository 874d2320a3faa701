// Stands in for the platform's mining data utilities: the meaning a field of a type gets unless a recipe says otherwise.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;

public final class MiningDataUtils {
  private MiningDataUtils() {}

  public static MiningDataSemanticType getDefaultMiningDataSemanticForType(Type type) {
    if (type == Type.INTEGER || type == Type.DOUBLE) {
      return MiningDataSemanticType.NUMERIC_ATTRIBUTE;
    }
    return type == Type.STRING ? MiningDataSemanticType.CATEGORIAL_ATTRIBUTE : MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
  }
}
