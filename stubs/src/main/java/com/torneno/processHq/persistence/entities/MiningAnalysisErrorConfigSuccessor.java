// Stands in for the platform's activity that may follow another in an analysis error configuration.
package com.torneno.processHq.persistence.entities;

public class MiningAnalysisErrorConfigSuccessor {
  private MiningAnalysisErrorConfig miningAnalysisErrorConfig;
  private String successor;

  public void setMiningAnalysisErrorConfig(MiningAnalysisErrorConfig miningAnalysisErrorConfig) {
    this.miningAnalysisErrorConfig = miningAnalysisErrorConfig;
  }

  public String getSuccessor() {
    return successor;
  }

  public void setSuccessor(String successor) {
    this.successor = successor;
  }
}
