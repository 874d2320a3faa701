// Stands in for the platform's role map: the users and groups given each role.
package com.torneno.security.acl;

import com.torneno.type.refs.GroupRef;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class RoleMap {
  private final Map<Roles, Set<String>> usernames = new EnumMap<>(Roles.class);
  private final Map<Roles, Set<GroupRef>> groups = new EnumMap<>(Roles.class);

  private RoleMap() {}

  public static Builder builder() {
    return new Builder();
  }

  public Set<String> getUsernames(Roles role) {
    return usernames.getOrDefault(role, Set.of());
  }

  public Set<GroupRef> getGroups(Roles role) {
    return groups.getOrDefault(role, Set.of());
  }

  public static final class Builder {
    private final RoleMap roleMap = new RoleMap();

    public Builder users(Roles role, String... usernames) {
      roleMap.usernames.computeIfAbsent(role, r -> new LinkedHashSet<>()).addAll(Set.of(usernames));
      return this;
    }

    public Builder groups(Roles role, Collection<GroupRef> groups) {
      roleMap.groups.computeIfAbsent(role, r -> new LinkedHashSet<>()).addAll(groups);
      return this;
    }

    public RoleMap build() {
      return roleMap;
    }
  }
}
