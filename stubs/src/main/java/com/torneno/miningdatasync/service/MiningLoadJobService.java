// Stands in for the platform's mining load job service: creates mining processes and records their initial load job.
package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;

import java.util.List;
import java.util.Map;

public class MiningLoadJobService {
  private final MiningProcessService miningProcessService;

  public MiningLoadJobService(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
  }

  public Long createMiningProcess(String name, String description, String eventDataProviderFactoryUuid,
      String eventRecordTypeUuid, String caseDataProviderFactoryUuid, String caseRecordTypeUuid,
      Map<String, List<MiningUserSelectedField>> fieldsByRecordTypeUuid, String caseFilter, String eventFilter,
      List<String> customFieldUuids, ImmutableDictionary fieldNameOverrides, MiningSyncSchedule syncSchedule,
      ImmutableDictionary additionalSettings) {
    return miningProcessService.create(new MiningProcess(name, fieldsByRecordTypeUuid, fieldNameOverrides, syncSchedule));
  }

  public void startInitialMiningLoadJob(Long miningProcessId, MiningSyncSchedule syncSchedule,
      String customFieldRequestSerialized) throws ObjectNotFoundException {
    miningProcessService.getById(miningProcessId).startInitialLoadJob(syncSchedule, customFieldRequestSerialized);
  }
}
