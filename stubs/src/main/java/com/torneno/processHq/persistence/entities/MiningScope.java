// Stands in for the platform's mining scope: a view of a mining process, with its filters.
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;

public class MiningScope {
  private Long id;
  private String name;
  private MiningProcess miningProcess;
  private MiningFilterGroup miningFilterGroup;
  private String creatorUuid;
  private long modifyTs;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public MiningProcess getMiningProcess() {
    return miningProcess;
  }

  public void setMiningProcess(MiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  public MiningFilterGroup getMiningFilterGroup() {
    return miningFilterGroup;
  }

  public void setMiningFilterGroup(MiningFilterGroup miningFilterGroup) {
    this.miningFilterGroup = miningFilterGroup;
  }

  public void setCreatorUuid(String creatorUuid) {
    this.creatorUuid = creatorUuid;
  }

  public void setModifyTs(long modifyTs) {
    this.modifyTs = modifyTs;
  }
}
