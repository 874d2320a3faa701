/*
 * Provisions every entity a mining recipe describes, in a fixed order: the process, then its
 * views, then KPIs, then the exec dashboard. Each step's result is stored in a ProvisioningReport
 * before it is checked. The first failing step throws ProvisioningException carrying that report,
 * so later steps never run. The process id returned by the first step is passed to every later
 * step.
 */
package com.torneno.miningrecipemanager.provision;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.provision.execDashboard.ExecDashboardProvisioner;
import com.torneno.miningrecipemanager.provision.execDashboard.ProvisionExecDashboardResult;
import com.torneno.miningrecipemanager.provision.kpi.KpiProvisioner;
import com.torneno.miningrecipemanager.provision.kpi.ProvisionKpisResult;
import com.torneno.miningrecipemanager.provision.process.ProcessProvisioner;
import com.torneno.miningrecipemanager.provision.process.ProvisionProcessResult;
import com.torneno.miningrecipemanager.provision.view.ProvisionViewsResult;
import com.torneno.miningrecipemanager.provision.view.ViewProvisioner;

import javax.transaction.Transactional;

public class MiningRecipeProvisionerImpl implements MiningRecipeProvisioner {

    private ProcessProvisioner processProvisioner;
    private ViewProvisioner viewProvisioner;
    private KpiProvisioner kpiProvisioner;
    private ExecDashboardProvisioner execDashboardProvisioner;

    public MiningRecipeProvisionerImpl(
            ProcessProvisioner processProvisioner,
            ViewProvisioner viewProvisioner,
            KpiProvisioner kpiProvisioner,
            ExecDashboardProvisioner execDashboardProvisioner) {
        this.processProvisioner = processProvisioner;
        this.viewProvisioner = viewProvisioner;
        this.kpiProvisioner = kpiProvisioner;
        this.execDashboardProvisioner = execDashboardProvisioner;
    }

    /**
     * Under the Transactional annotation's default rules, an unchecked exception such as
     * ProvisioningException marks the transaction for rollback. When the annotation is in effect,
     * work done by earlier steps inside that transaction is therefore rolled back if a later step
     * fails.
     */
    @Override
    @Transactional
    public ProvisioningReport provisionMiningProcessEntities(MiningRecipe miningRecipe)
            throws ProvisioningException, InsufficientPrivilegesException, ObjectNotFoundException {
        ProvisioningReport provisioningReport = new ProvisioningReport();
        // try to provision process
        ProvisionProcessResult provisionProcessResult = processProvisioner.provisionProcess(miningRecipe);
        provisioningReport.setProvisionProcessResult(provisionProcessResult);
        if(!provisionProcessResult.isSuccess()) {
            throw new ProvisioningException(provisioningReport);
        }
        // Reached only when the process step reported success; the id is then read from its
        // Optional with get.
        Long processId = provisionProcessResult.getMiningProcessId().get();

        // try to provision views
        ProvisionViewsResult provisionViewsResult = viewProvisioner.provisionViews(miningRecipe.getViews(), processId);
        // The views result is kept whole because its view-to-KPIs map, not the recipe's own views,
        // feeds the KPI step below.
        provisioningReport.setProvisionViewsResult(provisionViewsResult);
        if(!provisionViewsResult.isSuccess()) {
            throw new ProvisioningException(provisioningReport);
        }

        // provision kpis
        ProvisionKpisResult provisionKpisResult = kpiProvisioner.provisionKpis(
                provisionViewsResult.getViewToKpisToProvisionMap(),
                processId, miningRecipe.getKpisForAllCasesView());
        provisioningReport.setProvisionKpisResult(provisionKpisResult);
        if(!provisionKpisResult.isSuccess()) {
            throw new ProvisioningException(provisioningReport);
        }

        // Runs last, with the recipe's exec dashboard configuration and the same process id.
        ProvisionExecDashboardResult provisionExecDashboardResult = execDashboardProvisioner.provisionExecDashboard
                (miningRecipe.getExecDashboardCfg(), processId);
        provisioningReport.setProvisionExecDashboardResult(provisionExecDashboardResult);
        if(!provisionExecDashboardResult.isSuccess()) {
            throw new ProvisioningException(provisioningReport);
        }

        // Reached only when all four steps succeeded, so the returned report's isSuccess is true.
        return provisioningReport;
    }
}
