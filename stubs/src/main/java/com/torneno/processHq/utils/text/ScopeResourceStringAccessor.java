// Stands in for the platform's texts of mining scopes.
package com.torneno.processHq.utils.text;

public class ScopeResourceStringAccessor {

  public String getDefaultScopeName() {
    return "All Cases";
  }
}
