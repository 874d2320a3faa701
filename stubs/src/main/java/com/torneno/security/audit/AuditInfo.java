// Stands in for the platform's audit information: who created an object and when.
package com.torneno.security.audit;

import com.torneno.type.refs.UserRef;

import java.sql.Timestamp;

public class AuditInfo {
  private Timestamp createdTs;
  private UserRef createdBy;

  public void setCreatedTs(Timestamp createdTs) {
    this.createdTs = createdTs;
  }

  public void setCreatedBy(UserRef createdBy) {
    this.createdBy = createdBy;
  }
}
