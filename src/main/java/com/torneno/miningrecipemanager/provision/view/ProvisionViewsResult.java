/*
 * Carries the outcome of provisioning views. On success it holds a non-null map from each created
 * scope to the KPIs still to provision for it. On failure it holds the error, passed to the parent
 * class, and an empty map. Callers build it only through the two static factories, since both
 * constructors are private.
 */
package com.torneno.miningrecipemanager.provision.view;

import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.provision.ProvisionResult;
import com.torneno.processHq.persistence.entities.MiningScope;

import java.util.List;
import java.util.Map;

/**
 * Result object for the processing of an expanded view definition.
 */

public final class ProvisionViewsResult extends ProvisionResult {

  private final Map<MiningScope, List<Kpi>> viewToKpisToProvisionMap;

  public static ProvisionViewsResult createForSuccess(final Map<MiningScope, List<Kpi>> viewToKpisToProvisionMap) {
    return new ProvisionViewsResult(viewToKpisToProvisionMap);
  }

  public static ProvisionViewsResult createForFailure(final RecipeError recipeError) {
    return new ProvisionViewsResult(recipeError);
  }

  private ProvisionViewsResult(final Map<MiningScope, List<Kpi>> viewToKpisToProvisionMap) {
    PortablePreconditions.checkNotNull(viewToKpisToProvisionMap);
    this.viewToKpisToProvisionMap = viewToKpisToProvisionMap;
  }

  private ProvisionViewsResult(final RecipeError recipeError) {
    super(recipeError);
    // Map.of() keeps the getter non-null for failures, so callers can iterate the map without
    // checking which factory built the result.
    this.viewToKpisToProvisionMap = Map.of();
  }

  public Map<MiningScope, List<Kpi>> getViewToKpisToProvisionMap() {
    return viewToKpisToProvisionMap;
  }
}
