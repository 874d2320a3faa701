// Stands in for the platform's binder of group ids between its two stores; the platform file gives each group one id.
package com.torneno.security.user.service;

import com.torneno.type.refs.GroupRef;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class KdbRdbmsIdBinder {

  public Map<Long, GroupRef> fromRdbmsGroupRefToK(Set<GroupRef> groupRefs) {
    return groupRefs.stream().collect(Collectors.toMap(GroupRef::id, Function.identity()));
  }
}
