// Stands in for the platform's activity KPI field.
package com.torneno.processHq.persistence.entities.customKpi.field;

public class MiningKpiFieldActivity extends MiningKpiField {
  private String activity;

  public String getActivity() {
    return activity;
  }

  public void setActivity(String activity) {
    this.activity = activity;
  }
}
