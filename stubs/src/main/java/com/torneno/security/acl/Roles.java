// Stands in for the platform's roles: those of a mining process.
package com.torneno.security.acl;

public enum Roles {
  MINING_PROCESS_ANALYST, MINING_PROCESS_VIEWER
}
