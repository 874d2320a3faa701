/*
 * Wires recipe provisioning in Spring: four step provisioners for the process, views, KPIs and
 * exec dashboard, plus the MiningRecipeProvisionerImpl that runs them in sequence. The imported
 * configs are registered alongside this one, and the services each bean method takes are resolved
 * from the context by type. Beans are singletons by default, so the DefaultMiningObjectProvider
 * given to the exec dashboard and KPI provisioners is one shared instance. The same holds for the
 * FeatureToggleClient given to the process and KPI provisioners.
 */
package com.torneno.miningrecipemanager.provision;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.miningdatasync.service.MiningDataSyncServiceSpringConfig;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.provision.execDashboard.ExecDashboardProvisioner;
import com.torneno.miningrecipemanager.provision.kpi.KpiProvisioner;
import com.torneno.miningrecipemanager.provision.process.ProcessProvisioner;
import com.torneno.miningrecipemanager.provision.view.ViewProvisioner;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.helper.DefaultMiningObjectProvider;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.GroupService;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({AppianSharedSpringConfig.class, AgSpringConfig.class, MiningDataSyncServiceSpringConfig.class,
        MiningProcessServiceSpringConfig.class, RecordCommonSpringConfig.class,
        SecurityContextHelperSpringConfig.class, ProcessHqPersistenceSpringConfig.class,
        ProcessHqTextUtilsSpringConfig.class, SecuritySpringConfig.class})
public class MiningRecipeProvisionSpringConfig {

    @Bean
    public MiningRecipeProvisioner miningRecipeProvisioner(
            ProcessProvisioner processProvisioner,
            ViewProvisioner viewProvisioner,
            KpiProvisioner kpiProvisioner,
            ExecDashboardProvisioner execDashboardProvisioner) {
        // The four provisioners are the beans defined below, passed in the order the constructor
        // expects, with the process provisioner first and the exec dashboard provisioner last.
        return new MiningRecipeProvisionerImpl(processProvisioner, viewProvisioner, kpiProvisioner,
                execDashboardProvisioner);
    }

    // This bean method is package-private; Spring still invokes it like the public ones, and the
    // bean is named after the method, execDashboardProvisioner.
    @Bean
    ExecDashboardProvisioner execDashboardProvisioner(
            MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
            MiningProcessService miningProcessService,
            DefaultMiningObjectProvider defaultObjectsManager) {
        return new ExecDashboardProvisioner(miningProcessAnalysisConfigService, miningProcessService,
                defaultObjectsManager);
    }

    @Bean
    public ProcessProvisioner processProvisioner(
            MiningLoadJobService miningLoadJobService,
            ReplicatedRecordTypeLookup recordTypeLookup,
            MiningProcessService miningProcessService,
            FeatureToggleClient featureToggleClient,
            FeatureToggleConfiguration featureToggleConfiguration,
            GroupService groupService,
            KdbRdbmsIdBinder kToRdbmsBinder,
            SettingsProvider settingsProvider) {
        // Of the four step provisioners, only this one receives the load job service, record type
        // lookup, group service, id binder, settings provider and FeatureToggleConfiguration.
        return new ProcessProvisioner(
                miningLoadJobService,
                recordTypeLookup,
                miningProcessService,
                featureToggleClient,
                featureToggleConfiguration,
                groupService,
                kToRdbmsBinder,
                settingsProvider);
    }

    @Bean
    public ViewProvisioner viewProvisioner(
            MiningProcessService miningProcessService,
            MiningScopeService miningScopeService,
            SecurityContextProvider securityContextProvider) {
        // View provisioning uses the process and scope services plus the security context
        // provider, which it shares with the KPI provisioner.
        return new ViewProvisioner(miningProcessService, miningScopeService, securityContextProvider);
    }

    @Bean
    public KpiProvisioner kpiProvisioner(
            MiningProcessService miningProcessService,
            MiningScopeService miningScopeService,
            MiningKpiService miningKpiService,
            ScopeResourceStringAccessor scopeResourceStringAccessor,
            SecurityContextProvider securityContextProvider,
            DefaultMiningObjectProvider defaultObjectsManager,
            FeatureToggleClient featureToggleClient) {
        // The KPI provisioner takes the same process, scope and security services as the view
        // provisioner. It also takes the KPI service, the scope string accessor, the default
        // object provider and the feature toggle client.
        return new KpiProvisioner(
                miningProcessService,
                miningScopeService,
                miningKpiService,
                scopeResourceStringAccessor,
                securityContextProvider,
                defaultObjectsManager,
                featureToggleClient);
    }
}
