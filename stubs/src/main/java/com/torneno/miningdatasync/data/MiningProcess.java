// Stands in for the platform's mining process: its name, fields and schedule, its role map and its initial load job.
package com.torneno.miningdatasync.data;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.security.acl.RoleMap;

import java.util.List;
import java.util.Map;

public class MiningProcess {
  private Long id;
  private final String name;
  private final Map<String, List<MiningUserSelectedField>> fieldsByRecordTypeUuid;
  private final ImmutableDictionary fieldNameOverrides;
  private final MiningSyncSchedule syncSchedule;
  private RoleMap roleMap;
  private MiningSyncSchedule initialLoadJobSchedule;
  private String initialLoadJobCustomFieldRequest;

  public MiningProcess(String name, Map<String, List<MiningUserSelectedField>> fieldsByRecordTypeUuid,
      ImmutableDictionary fieldNameOverrides, MiningSyncSchedule syncSchedule) {
    this.name = name;
    this.fieldsByRecordTypeUuid = fieldsByRecordTypeUuid;
    this.fieldNameOverrides = fieldNameOverrides;
    this.syncSchedule = syncSchedule;
  }

  public Long getId() {
    return id;
  }

  void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public Map<String, List<MiningUserSelectedField>> getFieldsByRecordTypeUuid() {
    return fieldsByRecordTypeUuid;
  }

  public ImmutableDictionary getFieldNameOverrides() {
    return fieldNameOverrides;
  }

  public MiningSyncSchedule getSyncSchedule() {
    return syncSchedule;
  }

  public RoleMap getRoleMap() {
    return roleMap;
  }

  void setRoleMap(RoleMap roleMap) {
    this.roleMap = roleMap;
  }

  public MiningSyncSchedule getInitialLoadJobSchedule() {
    return initialLoadJobSchedule;
  }

  public String getInitialLoadJobCustomFieldRequest() {
    return initialLoadJobCustomFieldRequest;
  }

  public void startInitialLoadJob(MiningSyncSchedule schedule, String customFieldRequestSerialized) {
    this.initialLoadJobSchedule = schedule;
    this.initialLoadJobCustomFieldRequest = customFieldRequestSerialized;
  }
}
