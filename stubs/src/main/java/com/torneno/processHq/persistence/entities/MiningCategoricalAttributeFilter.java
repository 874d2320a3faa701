// Stands in for the platform's categorical attribute filter: an attribute and its values, stored encoded.
package com.torneno.processHq.persistence.entities;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;

public class MiningCategoricalAttributeFilter {
  private String attributeName;
  private byte[] values;
  private MiningFilterGroup filterGroup;
  private Long createdTs;

  /** Encodes the values as a UTF-8 JSON array. */
  public static byte[] encodeFilterValuesToByte(List<String> values) {
    return new JSONArray(values).toString().getBytes(StandardCharsets.UTF_8);
  }

  public String getAttributeName() {
    return attributeName;
  }

  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  public byte[] getValues() {
    return values;
  }

  public void setValues(byte[] values) {
    this.values = values;
  }

  public void setFilterGroup(MiningFilterGroup filterGroup) {
    this.filterGroup = filterGroup;
  }

  public Long getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(Long createdTs) {
    this.createdTs = createdTs;
  }
}
