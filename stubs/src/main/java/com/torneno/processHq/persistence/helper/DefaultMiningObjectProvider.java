// Stands in for the platform's provider of default mining objects: one default scope per process, created on first use.
// The platform's default KPIs of a scope are not modelled here.
package com.torneno.processHq.persistence.helper;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultMiningObjectProvider {
  private final Map<Long, MiningScope> defaultScopeByProcessId = new ConcurrentHashMap<>();
  private final MiningScopeService scopeService;
  private final ScopeResourceStringAccessor scopeResourceStringAccessor;

  public DefaultMiningObjectProvider(MiningScopeService scopeService, ScopeResourceStringAccessor scopeResourceStringAccessor) {
    this.scopeService = scopeService;
    this.scopeResourceStringAccessor = scopeResourceStringAccessor;
  }

  public MiningScope getOrCreateDefaultScopeForProcess(MiningProcess process) {
    return defaultScopeByProcessId.computeIfAbsent(process.getId(), id -> {
      MiningScope scope = new MiningScope();
      scope.setName(scopeResourceStringAccessor.getDefaultScopeName());
      scope.setMiningProcess(process);
      scope.setMiningFilterGroup(new MiningFilterGroup(scope));
      scopeService.createScope(scope);
      return scope;
    });
  }

  public void getOrCreateDefaultKpisForScope(MiningScope scope) {
    // The platform's default KPIs are outside this module.
  }
}
