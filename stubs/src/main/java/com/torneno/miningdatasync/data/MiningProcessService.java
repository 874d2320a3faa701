// Stands in for the platform's mining process service: keeps the mining processes in memory.
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.persistence.service.InMemoryStore;
import com.torneno.security.acl.RoleMap;

public class MiningProcessService {
  private final InMemoryStore<MiningProcess> processes = new InMemoryStore<>();

  public Long create(MiningProcess process) {
    process.setId(processes.add(process));
    return process.getId();
  }

  public MiningProcess getByName(String name) {
    return processes.all().stream().filter(process -> process.getName().equals(name)).findFirst().orElse(null);
  }

  public MiningProcess getById(Long id) throws ObjectNotFoundException {
    MiningProcess process = processes.get(id);
    if (process == null) {
      throw new ObjectNotFoundException("No mining process has the id " + id);
    }
    return process;
  }

  public void setRoleMap(Long id, RoleMap roleMap, boolean replace) throws ObjectNotFoundException {
    getById(id).setRoleMap(roleMap);
  }
}
