// Stands in for the platform's read-only record relationship: from a record type and field to a target record type and field.
package com.torneno.record.relatedrecords;

public record ReadOnlyRecordRelationship(String uuid, Long sourceRecordTypeId, String targetRecordTypeUuid,
    RelationshipType relationshipType, String sourceRecordTypeFieldUuid, String targetRecordTypeFieldUuid) {

  public String getUuid() {
    return uuid;
  }

  public Long getSourceRecordTypeId() {
    return sourceRecordTypeId;
  }

  public String getTargetRecordTypeUuid() {
    return targetRecordTypeUuid;
  }

  public RelationshipType getRelationshipType() {
    return relationshipType;
  }

  public String getSourceRecordTypeFieldUuid() {
    return sourceRecordTypeFieldUuid;
  }

  public String getTargetRecordTypeFieldUuid() {
    return targetRecordTypeFieldUuid;
  }
}
