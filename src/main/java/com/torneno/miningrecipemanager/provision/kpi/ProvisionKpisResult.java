/*
 * Holds the outcome of KPI provisioning: either the created KPI ids, or a RecipeError with an
 * empty id list.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.provision.ProvisionResult;

import java.util.List;

public final class ProvisionKpisResult extends ProvisionResult {
    private final List<Long> kpiIds;

    public static ProvisionKpisResult createForSuccess(List<Long> kpiIds) {
        return new ProvisionKpisResult(kpiIds);
    }
    
    public static ProvisionKpisResult createForFailure(RecipeError recipeError) {
        return new ProvisionKpisResult(recipeError);
    }

    /**
     * Null is rejected. The given list is kept as is and not copied, so later changes to it show
     * through getKpiIds.
     */
    private ProvisionKpisResult(List<Long> kpiIds) {
        PortablePreconditions.checkNotNull(kpiIds);
        this.kpiIds = kpiIds;
    }
    
    /**
     * A failure carries no ids; List.of() is empty and cannot be modified.
     */
    private ProvisionKpisResult(RecipeError recipeError) {
        super(recipeError);
        this.kpiIds = List.of();
    }

    public List<Long> getKpiIds() {
        return kpiIds;
    }
}
