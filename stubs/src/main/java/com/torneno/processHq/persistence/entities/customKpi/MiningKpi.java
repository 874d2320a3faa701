// Stands in for the platform's KPI of a mining scope.
package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.security.audit.AuditInfo;

import java.util.Set;

public class MiningKpi {
  private String name;
  private String description;
  private AuditInfo auditInfo;
  private boolean pinned;
  private MiningScope miningScope;
  private KpiAggregationType defaultAggregation;
  private MiningFilterGroup miningFilterGroup;
  private Set<MiningKpiThreshold> thresholds;
  private Set<MiningKpiField> fields;
  private boolean defaultKpi;
  private KpiDisplayType displayType;
  private MiningKpiType kpiType;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setAuditInfo(AuditInfo auditInfo) {
    this.auditInfo = auditInfo;
  }

  public boolean isPinned() {
    return pinned;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  public MiningScope getMiningScope() {
    return miningScope;
  }

  public void setMiningScope(MiningScope miningScope) {
    this.miningScope = miningScope;
  }

  public KpiAggregationType getDefaultAggregation() {
    return defaultAggregation;
  }

  public void setDefaultAggregation(KpiAggregationType defaultAggregation) {
    this.defaultAggregation = defaultAggregation;
  }

  public void setMiningFilterGroup(MiningFilterGroup miningFilterGroup) {
    this.miningFilterGroup = miningFilterGroup;
  }

  public Set<MiningKpiThreshold> getThresholds() {
    return thresholds;
  }

  public void setThresholds(Set<MiningKpiThreshold> thresholds) {
    this.thresholds = thresholds;
  }

  public Set<MiningKpiField> getFields() {
    return fields;
  }

  public void setFields(Set<MiningKpiField> fields) {
    this.fields = fields;
  }

  public void setDefaultKpi(boolean defaultKpi) {
    this.defaultKpi = defaultKpi;
  }

  public KpiDisplayType getDisplayType() {
    return displayType;
  }

  public void setDisplayType(KpiDisplayType displayType) {
    this.displayType = displayType;
  }

  public MiningKpiType getKpiType() {
    return kpiType;
  }

  public void setKpiType(MiningKpiType kpiType) {
    this.kpiType = kpiType;
  }
}
