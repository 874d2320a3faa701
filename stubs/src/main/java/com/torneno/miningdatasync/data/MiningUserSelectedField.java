// Stands in for the platform's field chosen for a mining process: its path, name, meaning and, for timestamps, its type.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;

public record MiningUserSelectedField(String fieldPath, String fieldName, MiningDataSemanticType semanticType,
    Type timestampFieldType, String timestampFormat) {

  public static MiningUserSelectedField miningUserSelectedField(String fieldPath, String fieldName,
      MiningDataSemanticType semanticType, Type timestampFieldType, String timestampFormat) {
    return new MiningUserSelectedField(fieldPath, fieldName, semanticType, timestampFieldType, timestampFormat);
  }
}
