// Stands in for the platform's group service: the groups of the platform file.
package com.torneno.security.user.service;

import com.torneno.common.config.PlatformFile;
import com.torneno.type.refs.GroupRef;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;

public class GroupService {
  private final PlatformFile platformFile;

  public GroupService(PlatformFile platformFile) {
    this.platformFile = platformFile;
  }

  public void ensureGroupsExist(Set<String> groupUuids) {
    Set<String> unknown = new HashSet<>(groupUuids);
    getGroupRefs(groupUuids).forEach(groupRef -> unknown.remove(groupRef.uuid()));
    if (!unknown.isEmpty()) {
      throw new IllegalArgumentException("These groups do not exist: " + unknown);
    }
  }

  public Set<GroupRef> getGroupRefs(Set<String> groupUuids) {
    JSONArray groups = platformFile.getJSONArray("groups");
    return IntStream.range(0, groups.length())
        .mapToObj(groups::getJSONObject)
        .filter(group -> groupUuids.contains(group.getString("uuid")))
        .map(group -> new GroupRef(group.getLong("id"), group.getString("uuid")))
        .collect(Collectors.toSet());
  }
}
