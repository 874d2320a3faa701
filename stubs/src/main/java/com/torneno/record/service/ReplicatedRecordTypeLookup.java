// Stands in for the platform's record type lookup: the record types of the platform file.
package com.torneno.record.service;

import com.torneno.common.config.PlatformFile;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.json.JSONArray;

public class ReplicatedRecordTypeLookup {
  private final List<SupportsReadOnlyReplicatedRecordType> recordTypes;

  public ReplicatedRecordTypeLookup(PlatformFile platformFile) {
    JSONArray recordTypeArray = platformFile.getJSONArray("recordTypes");
    this.recordTypes = IntStream.range(0, recordTypeArray.length())
        .mapToObj(i -> new SupportsReadOnlyReplicatedRecordType(recordTypeArray.getJSONObject(i)))
        .toList();
  }

  public List<SupportsReadOnlyReplicatedRecordType> getAll_readOnly() {
    return recordTypes;
  }

  public SupportsReadOnlyReplicatedRecordType getByUuid_readOnly(String uuid) throws ObjectNotFoundException {
    return getByUuids_readOnly(Set.of(uuid)).stream()
        .findFirst()
        .orElseThrow(() -> new ObjectNotFoundException("No record type has the uuid " + uuid));
  }

  public List<SupportsReadOnlyReplicatedRecordType> getByUuids_readOnly(Set<String> uuids) {
    return recordTypes.stream().filter(recordType -> uuids.contains(recordType.getUuid())).toList();
  }
}
