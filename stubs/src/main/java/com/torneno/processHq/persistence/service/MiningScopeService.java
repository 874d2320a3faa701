// Stands in for the platform's mining scope service: keeps the scopes in memory.
package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.persistence.entities.MiningScope;

public class MiningScopeService {
  private final InMemoryStore<MiningScope> scopes = new InMemoryStore<>();

  public Long createScope(MiningScope scope) {
    scope.setId(scopes.add(scope));
    return scope.getId();
  }

  public MiningScope get(Long id) throws ObjectNotFoundException {
    MiningScope scope = scopes.get(id);
    if (scope == null) {
      throw new ObjectNotFoundException("No mining scope has the id " + id);
    }
    return scope;
  }
}
