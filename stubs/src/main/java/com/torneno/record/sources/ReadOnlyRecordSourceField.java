// Stands in for the platform's read-only record field: its uuid, name and type (a QName, as text).
package com.torneno.record.sources;

import org.json.JSONObject;

public class ReadOnlyRecordSourceField {
  private final String uuid;
  private final String fieldName;
  private final String type;

  public ReadOnlyRecordSourceField(JSONObject field) {
    this.uuid = field.getString("uuid");
    this.fieldName = field.getString("fieldName");
    this.type = field.getString("type");
  }

  public String getUuid() {
    return uuid;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getType() {
    return type;
  }
}
