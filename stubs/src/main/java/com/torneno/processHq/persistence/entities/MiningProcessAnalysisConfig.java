// Stands in for the platform's analysis configuration of a mining process: the executive dashboard's settings.
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;

import java.util.Set;

public class MiningProcessAnalysisConfig {
  private MiningProcess miningProcess;
  private String currency;
  private MiningScope defaultScope;
  private Set<MiningAnalysisErrorConfig> miningErrorConfigs;
  private String costCustomFieldUuid;

  public void setMiningProcess(MiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public MiningScope getDefaultScope() {
    return defaultScope;
  }

  public void setDefaultScope(MiningScope defaultScope) {
    this.defaultScope = defaultScope;
  }

  public Set<MiningAnalysisErrorConfig> getMiningErrorConfigs() {
    return miningErrorConfigs;
  }

  public void setMiningErrorConfigs(Set<MiningAnalysisErrorConfig> miningErrorConfigs) {
    this.miningErrorConfigs = miningErrorConfigs;
  }

  public String getCostCustomFieldUuid() {
    return costCustomFieldUuid;
  }

  public void setCostCustomFieldUuid(String costCustomFieldUuid) {
    this.costCustomFieldUuid = costCustomFieldUuid;
  }
}
