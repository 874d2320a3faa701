/*
 * Outcome of dashboard provisioning, built only through the two factories. A success holds a
 * non-null dashboard id and an optional JSON custom field request. A failure passes its
 * RecipeError to ProvisionResult and leaves both fields null.
 */
package com.torneno.miningrecipemanager.provision.execDashboard;

import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.provision.ProvisionResult;

public final class ProvisionExecDashboardResult extends ProvisionResult {
    private final Long execDashboardId;
    private final String customFieldRequestSerialized;

    public static ProvisionExecDashboardResult createForSuccess(Long execDashboardId, String customFieldRequestSerialized) {
        return new ProvisionExecDashboardResult(execDashboardId, customFieldRequestSerialized);
    }

    public static ProvisionExecDashboardResult createForFailure(RecipeError recipeError) {
        return new ProvisionExecDashboardResult(recipeError);
    }

    private ProvisionExecDashboardResult(Long execDashboardId, String customFieldRequestSerialized) {
        // Rejects a null id, so a caller with no saved config has to pass a sentinel such as the
        // provisioner's -1.
        PortablePreconditions.checkNotNull(execDashboardId);
        this.execDashboardId = execDashboardId;
        this.customFieldRequestSerialized = customFieldRequestSerialized;
    }

    private ProvisionExecDashboardResult(RecipeError recipeError) {
        super(recipeError);
        // Both getters return null for a failure, so callers need to check the outcome before
        // reading them.
        this.execDashboardId = null;
        this.customFieldRequestSerialized = null;
    }

    public String getCustomFieldRequestSerialized() {
        return customFieldRequestSerialized;
    }

    public Long getExecDashboardId() {
        return execDashboardId;
    }
}
