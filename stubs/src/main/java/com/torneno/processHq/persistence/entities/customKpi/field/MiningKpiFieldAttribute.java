// Stands in for the platform's attribute KPI field.
package com.torneno.processHq.persistence.entities.customKpi.field;

public class MiningKpiFieldAttribute extends MiningKpiField {
  private String attributeCategory;
  private String attributeValue;

  public String getAttributeCategory() {
    return attributeCategory;
  }

  public void setAttributeCategory(String attributeCategory) {
    this.attributeCategory = attributeCategory;
  }

  public String getAttributeValue() {
    return attributeValue;
  }

  public void setAttributeValue(String attributeValue) {
    this.attributeValue = attributeValue;
  }
}
