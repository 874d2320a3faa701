// Stands in for the platform's record relationship service: the relationships of the platform file's record types.
package com.torneno.record.relatedrecords.service;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.service.ReplicatedRecordTypeLookup;

import java.util.Set;

public class RecordRelationshipCfgService {
  private final ReplicatedRecordTypeLookup recordTypeLookup;

  public RecordRelationshipCfgService(ReplicatedRecordTypeLookup recordTypeLookup) {
    this.recordTypeLookup = recordTypeLookup;
  }

  public Iterable<ReadOnlyRecordRelationship> getByUuids(Set<String> relationshipUuids) {
    return recordTypeLookup.getAll_readOnly().stream()
        .flatMap(recordType -> recordType.getRecordRelationshipCfgsReadOnly().stream())
        .filter(relationship -> relationshipUuids.contains(relationship.getUuid()))
        .toList();
  }
}
