// Stands in for the platform's sequence KPI field.
package com.torneno.processHq.persistence.entities.customKpi.field;

public class MiningKpiFieldSequence extends MiningKpiField {
  private String fromActivity;
  private String toActivity;
  private boolean isDirectFollower;

  public String getFromActivity() {
    return fromActivity;
  }

  public void setFromActivity(String fromActivity) {
    this.fromActivity = fromActivity;
  }

  public String getToActivity() {
    return toActivity;
  }

  public void setToActivity(String toActivity) {
    this.toActivity = toActivity;
  }

  public boolean getIsDirectFollower() {
    return isDirectFollower;
  }

  public void setIsDirectFollower(boolean isDirectFollower) {
    this.isDirectFollower = isDirectFollower;
  }
}
