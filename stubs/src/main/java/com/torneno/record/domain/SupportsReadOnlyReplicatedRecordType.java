// Stands in for the platform's read-only record type: a record type of the platform file, with its fields and relationships.
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportsReadOnlyReplicatedRecordType implements RecordTypeUniqueIdentifier {
  private final Long id;
  private final String uuid;
  private final ImmutableList<ReadOnlyRecordSourceField> fields;
  private final List<ReadOnlyRecordRelationship> relationships;

  public SupportsReadOnlyReplicatedRecordType(JSONObject recordType) {
    this.id = recordType.getLong("id");
    this.uuid = recordType.getString("uuid");
    JSONArray fieldArray = recordType.getJSONArray("fields");
    this.fields = IntStream.range(0, fieldArray.length())
        .mapToObj(i -> new ReadOnlyRecordSourceField(fieldArray.getJSONObject(i)))
        .collect(ImmutableList.toImmutableList());
    JSONArray relationshipArray = recordType.has("relationships") ? recordType.getJSONArray("relationships") : new JSONArray();
    this.relationships = IntStream.range(0, relationshipArray.length())
        .mapToObj(relationshipArray::getJSONObject)
        .map(relationship -> new ReadOnlyRecordRelationship(
            relationship.getString("uuid"),
            id,
            relationship.getString("targetRecordTypeUuid"),
            RelationshipType.valueOf(relationship.getString("relationshipType")),
            relationship.getString("sourceRecordTypeFieldUuid"),
            relationship.getString("targetRecordTypeFieldUuid")))
        .toList();
  }

  public Long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public ImmutableList<ReadOnlyRecordSourceField> getRecordFieldsReadOnly() {
    return fields;
  }

  public Optional<ReadOnlyRecordSourceField> getReadOnlyRecordFieldByUuid(String fieldUuid) {
    return fields.stream().filter(field -> field.getUuid().equals(fieldUuid)).findFirst();
  }

  public List<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly() {
    return relationships;
  }
}
