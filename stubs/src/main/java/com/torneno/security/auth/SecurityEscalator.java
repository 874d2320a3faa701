// Stands in for the platform's security escalator: runs an action with the current user's system administrator rights.
package com.torneno.security.auth;

import java.util.function.Supplier;

public class SecurityEscalator {
  private final SecurityContextProvider securityContextProvider;

  public SecurityEscalator(SecurityContextProvider securityContextProvider) {
    this.securityContextProvider = securityContextProvider;
  }

  public <T> T runAsAdmin(Supplier<T> action) {
    SecurityContext current = securityContextProvider.get();
    securityContextProvider.setEscalated(new SecurityContext(current.getUserRef(), current.getUserUuid(), true));
    try {
      return action.get();
    } finally {
      securityContextProvider.setEscalated(null);
    }
  }
}
