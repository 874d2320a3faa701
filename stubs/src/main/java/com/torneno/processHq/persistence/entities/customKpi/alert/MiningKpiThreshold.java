// Stands in for the platform's threshold of a KPI.
package com.torneno.processHq.persistence.entities.customKpi.alert;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

public class MiningKpiThreshold {
  private String name;
  private Double thresholdValue;
  private Boolean displayOnGraph;
  private MiningKpi miningKpi;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Double getThresholdValue() {
    return thresholdValue;
  }

  public void setThresholdValue(Double thresholdValue) {
    this.thresholdValue = thresholdValue;
  }

  public Boolean getDisplayOnGraph() {
    return displayOnGraph;
  }

  public void setDisplayOnGraph(Boolean displayOnGraph) {
    this.displayOnGraph = displayOnGraph;
  }

  public void setMiningKpi(MiningKpi miningKpi) {
    this.miningKpi = miningKpi;
  }
}
