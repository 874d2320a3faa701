/*
 * Collects the results of the four provisioning steps and an overall success flag. The flag starts
 * true and each setter ANDs in the new result, so it turns false at the first failed result and
 * stays false. Steps never set stay null and add nothing to getErrors.
 */
package com.torneno.miningrecipemanager.provision;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.provision.execDashboard.ProvisionExecDashboardResult;
import com.torneno.miningrecipemanager.provision.kpi.ProvisionKpisResult;
import com.torneno.miningrecipemanager.provision.process.ProvisionProcessResult;
import com.torneno.miningrecipemanager.provision.view.ProvisionViewsResult;

import java.util.stream.Stream;

public class ProvisioningReport {
    private boolean isSuccess = true;
    private ProvisionProcessResult provisionProcessResult;
    private ProvisionViewsResult provisionViewsResult;
    private ProvisionKpisResult provisionKpisResult;
    private ProvisionExecDashboardResult provisionExecDashboardResult;

    public ProvisionProcessResult getProvisionProcessResult() {
        return provisionProcessResult;
    }

    public void setProvisionProcessResult(ProvisionProcessResult provisionProcessResult) {
        this.provisionProcessResult = provisionProcessResult;
        // Setters call isSuccess on their argument, so they need a non-null result. Overwriting
        // does not reset the flag: setting a failed views result and then a successful one leaves
        // isSuccess false, while getErrors no longer shows a views error.
        this.isSuccess = this.isSuccess && provisionProcessResult.isSuccess();
    }

    public ProvisionViewsResult getProvisionViewsResult() {
        return provisionViewsResult;
    }

    public void setProvisionViewsResult(ProvisionViewsResult provisionViewsResult) {
        this.provisionViewsResult = provisionViewsResult;
        this.isSuccess = this.isSuccess && provisionViewsResult.isSuccess();
    }

    public ProvisionKpisResult getProvisionKpisResult() {
        return provisionKpisResult;
    }

    public void setProvisionKpisResult(ProvisionKpisResult provisionKpisResult) {
        this.provisionKpisResult = provisionKpisResult;
        this.isSuccess = this.isSuccess && provisionKpisResult.isSuccess();
    }

    public ProvisionExecDashboardResult getProvisionExecDashboardResult() {
        return provisionExecDashboardResult;
    }

    public void setProvisionExecDashboardResult(ProvisionExecDashboardResult provisionExecDashboardResult) {
        this.provisionExecDashboardResult = provisionExecDashboardResult;
        this.isSuccess = this.isSuccess && provisionExecDashboardResult.isSuccess();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public Stream<RecipeError> getErrors() {
        // Each result holds at most one error. If only the process step was set and it failed, the
        // stream holds exactly that one error.
        Stream<RecipeError> processErrors = provisionProcessResult == null ? Stream.empty() : provisionProcessResult.getError().stream();
        Stream<RecipeError> viewErrors = provisionViewsResult == null ? Stream.empty() : provisionViewsResult.getError().stream();
        Stream<RecipeError> kpiErrors = provisionKpisResult == null ? Stream.empty() : provisionKpisResult.getError().stream();
        Stream<RecipeError> execDashboardErrors = provisionExecDashboardResult == null ? Stream.empty() : provisionExecDashboardResult.getError().stream();
        // Errors come out in step order: process, views, KPIs, exec dashboard.
        return Stream.concat(Stream.concat(Stream.concat(processErrors,viewErrors), kpiErrors), execDashboardErrors);
    }
}
