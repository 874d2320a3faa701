/*
 * Turns a recipe's executive dashboard section into a saved analysis configuration for one mining
 * process. provisionExecDashboard loads the process and its default scope, then builds a
 * MiningProcessAnalysisConfig with the converted currency. It turns each activity entry into a
 * linked error config through the private converter, and attaches the cost custom field id when
 * one is built. The whole graph is then handed to a single createConfig call. Exceptions raised
 * along the way become a failure result instead of propagating. The success result carries the
 * saved id plus the custom field request as JSON.
 */
package com.torneno.miningrecipemanager.provision.execDashboard;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.ActivityDataCfg;
import com.torneno.miningrecipemanager.generated.model.ExecDashboardCfg;
import com.torneno.miningrecipemanager.utils.ExecDashboardProvisionerUtils;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfigSuccessor;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.helper.DefaultMiningObjectProvider;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processminingclient.generated.model.CustomFieldRequest;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class ExecDashboardProvisioner {

    private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;
    private final MiningProcessService processService;
    private final DefaultMiningObjectProvider defaultObjectsManager;
    /**
     * Sentinel id reported when no dashboard section is given. It is non-null, which the success
     * result's constructor requires, and nothing is saved for it.
     */
    private final static Long DEFAULT_CONFIG_ID = -1L;


    public ExecDashboardProvisioner(MiningProcessAnalysisConfigService service, MiningProcessService processService,
            DefaultMiningObjectProvider defaultObjectsManager) {
        this.miningProcessAnalysisConfigService = service;
        this.processService = processService;
        this.defaultObjectsManager = defaultObjectsManager;
    }

    /**
     * Provision execDashboardConfigCfg
     *
     * @param execDashboardCfg  ExecDashboardCfg recipe configuration object
     * @param prcMiningId  mining process id
     * @return a ProvisionExecDashboardResult
     */
    public ProvisionExecDashboardResult provisionExecDashboard(ExecDashboardCfg execDashboardCfg, Long prcMiningId) {
        //provisioning is optional; if none is provided, report success with the default config id
        if (execDashboardCfg == null) {
            return ProvisionExecDashboardResult.createForSuccess(DEFAULT_CONFIG_ID, null);
        }
        // Everything from the process lookup onward sits in the try, so a failing lookup, a null
        // activity list or an error from createConfig all end in the generic failure result below.
        try {
            MiningProcess process = processService.getById(prcMiningId);
            MiningScope defaultScope = defaultObjectsManager.getOrCreateDefaultScopeForProcess(process);

            MiningProcessAnalysisConfig miningProcessAnalysisConfig = new MiningProcessAnalysisConfig();
            miningProcessAnalysisConfig.setMiningProcess(process);
            miningProcessAnalysisConfig.setCurrency(ExecDashboardProvisionerUtils.convertToISOCurrencyCode(execDashboardCfg.getCurrency()));
            miningProcessAnalysisConfig.setDefaultScope(defaultScope);

            Set<MiningAnalysisErrorConfig> miningAnalysisErrorConfigs = new HashSet<>();
            List<ActivityDataCfg> activityDataCfgs = execDashboardCfg.getActivityDataCfgs();
            // An empty list yields an empty error config set; a null list throws here and is
            // reported as a failure.
            for (ActivityDataCfg activityDataCfg : activityDataCfgs ) {
                // Each child gets its parent reference before the parent is saved, so both sides
                // of the relation are set when createConfig runs.
                miningAnalysisErrorConfigs.add(convertActivityDataCfgToMiningProcessAnalysisCfg(activityDataCfg, miningProcessAnalysisConfig));
            }
            miningProcessAnalysisConfig.setMiningErrorConfigs(miningAnalysisErrorConfigs);

            // Built from the same activity entries and currency. When it is null, no cost field
            // uuid is stored and the result's serialized request is null too. It must come before
            // createConfig so the uuid is saved with the config.
            CustomFieldRequest customFieldRequest = ExecDashboardProvisionerUtils.buildCustomFieldRequest(execDashboardCfg.getActivityDataCfgs(), execDashboardCfg.getCurrency());
            if (customFieldRequest != null) {
                miningProcessAnalysisConfig.setCostCustomFieldUuid(customFieldRequest.getFieldId());
            }
            // The returned id becomes the dashboard id in the success result.
            Long configId = miningProcessAnalysisConfigService.createConfig(miningProcessAnalysisConfig);

            return ProvisionExecDashboardResult.createForSuccess(configId, customFieldRequest ==null ? null : customFieldRequest.toJson());
        } catch (Exception e) {
            return ProvisionExecDashboardResult.createForFailure(new RecipeError(ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE, e));
        }
    }

    /**
     * Convert the ActivityDataCfg recipe configuration object to a MiningAnalysisErrorConfig entity object
     *
     * @param activityDataCfg ActivityDataCfg recipe configuration object
     * @param parentAnalysisConfig corresponding MiningProcessAnalysisConfig object for parent relationship
     * @return corresponding MiningAnalysisErrorConfig object
     */
    private MiningAnalysisErrorConfig convertActivityDataCfgToMiningProcessAnalysisCfg(ActivityDataCfg activityDataCfg, MiningProcessAnalysisConfig parentAnalysisConfig){
        MiningAnalysisErrorConfig miningAnalysisErrorConfig = new MiningAnalysisErrorConfig();
        miningAnalysisErrorConfig.setConfigType(
                ExecDashboardProvisionerUtils.convertExpectedSequenceEnumToMiningAnalysisErrorConfigType(
                        activityDataCfg.getExpectedSequence()
                )
        );
        miningAnalysisErrorConfig.setMiningProcessAnalysisConfig(parentAnalysisConfig);
        // The entry's activity name is stored as the predecessor, and each listed specific
        // activity becomes one successor entry.
        miningAnalysisErrorConfig.setPredecessor(activityDataCfg.getActivityName());
        List<String> specificActivities = activityDataCfg.getSpecificActivities();
        // When the list is null or empty, the successors are left unset rather than set to an
        // empty collection.
        if (CollectionUtils.isNotEmpty(specificActivities)) {
            Set<MiningAnalysisErrorConfigSuccessor> successors = new HashSet<>();
            specificActivities.forEach(successorString -> {
                MiningAnalysisErrorConfigSuccessor successor = new MiningAnalysisErrorConfigSuccessor();
                // Back-reference to the owning error config, set on every successor just as each
                // error config points to its parent analysis config.
                successor.setMiningAnalysisErrorConfig(miningAnalysisErrorConfig);
                successor.setSuccessor(successorString);
                successors.add(successor);
            });
            miningAnalysisErrorConfig.setSuccessors(successors);
        }
        return miningAnalysisErrorConfig;
    }
}
