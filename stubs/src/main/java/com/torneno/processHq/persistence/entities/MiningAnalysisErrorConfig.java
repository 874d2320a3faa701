// Stands in for the platform's analysis error configuration: which activities are expected to follow an activity.
package com.torneno.processHq.persistence.entities;

import java.util.Set;

public class MiningAnalysisErrorConfig {
  private MiningAnalysisErrorConfigType configType;
  private MiningProcessAnalysisConfig miningProcessAnalysisConfig;
  private String predecessor;
  private Set<MiningAnalysisErrorConfigSuccessor> successors;

  public MiningAnalysisErrorConfigType getConfigType() {
    return configType;
  }

  public void setConfigType(MiningAnalysisErrorConfigType configType) {
    this.configType = configType;
  }

  public void setMiningProcessAnalysisConfig(MiningProcessAnalysisConfig miningProcessAnalysisConfig) {
    this.miningProcessAnalysisConfig = miningProcessAnalysisConfig;
  }

  public String getPredecessor() {
    return predecessor;
  }

  public void setPredecessor(String predecessor) {
    this.predecessor = predecessor;
  }

  public Set<MiningAnalysisErrorConfigSuccessor> getSuccessors() {
    return successors;
  }

  public void setSuccessors(Set<MiningAnalysisErrorConfigSuccessor> successors) {
    this.successors = successors;
  }
}
