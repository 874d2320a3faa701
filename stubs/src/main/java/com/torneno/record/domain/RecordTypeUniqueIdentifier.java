// Stands in for the platform's identifier of a record type.
package com.torneno.record.domain;

public interface RecordTypeUniqueIdentifier {
  String getUuid();
}
