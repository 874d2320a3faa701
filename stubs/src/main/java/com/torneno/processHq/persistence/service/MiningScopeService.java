// Stands in for the platform's mining scope service: keeps the scopes in memory.
package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.persistence.entities.MiningScope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MiningScopeService {
  private final Map<Long, MiningScope> scopes = new ConcurrentHashMap<>();
  private final AtomicLong lastId = new AtomicLong();

  public Long createScope(MiningScope scope) {
    scope.setId(lastId.incrementAndGet());
    scopes.put(scope.getId(), scope);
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
