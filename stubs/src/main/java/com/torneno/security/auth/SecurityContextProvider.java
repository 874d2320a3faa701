// Stands in for the platform's security context provider: the current user of the platform file, unless escalated.
package com.torneno.security.auth;

import com.torneno.common.config.PlatformFile;
import com.torneno.type.refs.UserRef;

import org.json.JSONObject;

public class SecurityContextProvider {
  private final ThreadLocal<SecurityContext> escalated = new ThreadLocal<>();
  private final PlatformFile platformFile;

  public SecurityContextProvider(PlatformFile platformFile) {
    this.platformFile = platformFile;
  }

  public SecurityContext get() {
    if (escalated.get() != null) {
      return escalated.get();
    }
    JSONObject user = platformFile.getJSONObject("currentUser");
    return new SecurityContext(new UserRef(user.getString("username")), user.getString("uuid"), user.getBoolean("sysAdmin"));
  }

  void setEscalated(SecurityContext securityContext) {
    escalated.set(securityContext);
  }
}
