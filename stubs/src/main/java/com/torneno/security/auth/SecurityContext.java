// Stands in for the platform's security context: who the current user is and whether it is a system administrator.
package com.torneno.security.auth;

import com.torneno.type.refs.UserRef;

public class SecurityContext {
  private final UserRef userRef;
  private final String userUuid;
  private final boolean sysAdmin;

  public SecurityContext(UserRef userRef, String userUuid, boolean sysAdmin) {
    this.userRef = userRef;
    this.userUuid = userUuid;
    this.sysAdmin = sysAdmin;
  }

  public UserRef getUserRef() {
    return userRef;
  }

  public String getUserUuid() {
    return userUuid;
  }

  public boolean isSysAdmin() {
    return sysAdmin;
  }
}
