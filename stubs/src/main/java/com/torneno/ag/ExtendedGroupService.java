// Stands in for the platform's extended group service: looks a group of the platform file up by its uuid.
package com.torneno.ag;

import com.torneno.security.user.service.GroupService;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.type.refs.GroupRef;

import java.util.Set;

public class ExtendedGroupService {
  private final GroupService groupService;

  public ExtendedGroupService(GroupService groupService) {
    this.groupService = groupService;
  }

  public GroupRef getGroup(String groupUuid) throws InvalidGroupException, PrivilegeException {
    return groupService.getGroupRefs(Set.of(groupUuid)).stream()
        .findFirst()
        .orElseThrow(() -> new InvalidGroupException("No group has the uuid " + groupUuid));
  }
}
