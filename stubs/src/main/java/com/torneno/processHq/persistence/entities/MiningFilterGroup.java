// Stands in for the platform's filter group of a scope or a KPI.
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.List;

public class MiningFilterGroup {
  private final Object owner;
  private List<MiningActivityFilter> activityFilters;
  private List<MiningCategoricalAttributeFilter> categoricalAttributeFilters;

  public MiningFilterGroup(MiningScope scope) {
    this.owner = scope;
  }

  public MiningFilterGroup(MiningKpi kpi) {
    this.owner = kpi;
  }

  public Object getOwner() {
    return owner;
  }

  public List<MiningActivityFilter> getActivityFilters() {
    return activityFilters;
  }

  public void setActivityFilters(List<MiningActivityFilter> activityFilters) {
    this.activityFilters = activityFilters;
  }

  public List<MiningCategoricalAttributeFilter> getCategoricalAttributeFilters() {
    return categoricalAttributeFilters;
  }

  public void setCategoricalAttributeFilters(List<MiningCategoricalAttributeFilter> categoricalAttributeFilters) {
    this.categoricalAttributeFilters = categoricalAttributeFilters;
  }
}
