// Stands in for the platform's activity filter: an activity to exclude, or an end activity to include.
package com.torneno.processHq.persistence.entities;

public class MiningActivityFilter {
  private String activityName;
  private MiningFilterGroup filterGroup;
  private boolean inverted;
  private boolean isEndpointFilter;
  private Long createdTs;

  public String getActivityName() {
    return activityName;
  }

  public void setActivityName(String activityName) {
    this.activityName = activityName;
  }

  public void setFilterGroup(MiningFilterGroup filterGroup) {
    this.filterGroup = filterGroup;
  }

  public boolean isInverted() {
    return inverted;
  }

  public void setInverted(boolean inverted) {
    this.inverted = inverted;
  }

  public boolean getIsEndpointFilter() {
    return isEndpointFilter;
  }

  public void setIsEndpointFilter(boolean isEndpointFilter) {
    this.isEndpointFilter = isEndpointFilter;
  }

  public Long getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(Long createdTs) {
    this.createdTs = createdTs;
  }
}
