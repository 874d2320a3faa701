/*
 * Turns recipe KPI definitions into persisted mining KPIs, scope by scope, and reports either the
 * created ids or one generic failure. provisionKpis can first add all-cases KPIs under the
 * process's default scope. It then makes sure each scope's default KPIs exist before building each
 * custom KPI. buildBaseMiningKpi fills the common entity with audit data, feature-gated
 * aggregation and thresholds, a filter group and at most one field. A KpiTypeCreator, picked by
 * the runtime class of the KPI type, adds the type-specific part before MiningKpiService stores
 * it. getPersistedViewsForGivenKpi separately resolves the view names a KPI lists into scopes.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.ActivityKpiField;
import com.torneno.miningrecipemanager.generated.model.AttributeKpiField;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.KpiKpiField;
import com.torneno.miningrecipemanager.generated.model.KpiKpiType;
import com.torneno.miningrecipemanager.generated.model.KpiThresholdConfig;
import com.torneno.miningrecipemanager.generated.model.KpiViewData;
import com.torneno.miningrecipemanager.generated.model.SequenceKpiField;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.KpiAggregationType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.helper.DefaultMiningObjectProvider;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.refs.UserRef;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class KpiProvisioner {
    private final MiningProcessService processService;
    private final MiningScopeService scopeService;
    private final ScopeResourceStringAccessor scopeResourceStringAccessor;
    private final SecurityContextProvider securityContextProvider;
    private final MiningKpiService kpiService;
    private final DefaultMiningObjectProvider defaultMiningObjectProvider;
    private final FeatureToggleClient featureToggleClient;
    /**
     * View name that getPersistedViewsForGivenKpi resolves to the process's default scope, created
     * on demand, instead of looking it up among the named views.
     */
    public static final String DEFAULT_VIEW_INDICATOR = "ALL_CASES";

    /**
     * The defaultObjectsManager argument is stored as defaultMiningObjectProvider.
     */
    public KpiProvisioner(MiningProcessService processService, MiningScopeService scopeService,
            MiningKpiService kpiService, ScopeResourceStringAccessor scopeResourceStringAccessor,
            SecurityContextProvider securityContextProvider, DefaultMiningObjectProvider defaultObjectsManager,
            FeatureToggleClient featureToggleClient) {
        this.processService = processService;
        this.scopeService = scopeService;
        this.kpiService = kpiService;
        this.scopeResourceStringAccessor = scopeResourceStringAccessor;
        this.securityContextProvider = securityContextProvider;
        this.defaultMiningObjectProvider = defaultObjectsManager;
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * Provisions KPIs (regular KPIs and all-cases KPIs) for given scopes.
     *
     * @param viewToKpisToProvisionMap - Map of MiningScope to List of Kpis
     * @param allCasesKpis All-cases KPIs that should be provisioned on the default scope.
     */
    public ProvisionKpisResult provisionKpis(Map<MiningScope, List<Kpi>> viewToKpisToProvisionMap, Long processId, List<Kpi> allCasesKpis) {
        try {
            // All-cases KPIs go into the caller's map under the default scope, so the map must be
            // mutable. If that scope is already a key, its list is replaced by allCasesKpis rather
            // than merged. A null or empty allCasesKpis skips the process lookup entirely.
            if (CollectionUtils.isNotEmpty(allCasesKpis)) {
                MiningProcess process = processService.getById(processId);
                MiningScope defaultScopeForProcess = defaultMiningObjectProvider.getOrCreateDefaultScopeForProcess(process);
                viewToKpisToProvisionMap.put(defaultScopeForProcess, allCasesKpis);
            }
            List<Long> kpiIds = new ArrayList<>();
            // Ids are gathered in the map's own iteration order, grouped per scope; for example,
            // two scopes holding 2 and 1 KPIs give three ids.
            for (Map.Entry<MiningScope, List<Kpi>> entry : viewToKpisToProvisionMap.entrySet()) {
                MiningScope scope = entry.getKey();
                List<Kpi> kpisForScope = entry.getValue();
                // Runs for every key, even when its KPI list is null or empty, so a scope with no
                // custom KPIs still gets its default KPIs, and they exist before any custom ones
                // are created.
                defaultMiningObjectProvider.getOrCreateDefaultKpisForScope(scope);
                kpiIds.addAll(persistKpisForScope(scope, kpisForScope));
            }
            return ProvisionKpisResult.createForSuccess(kpiIds);
        } catch (Exception e) {
            return ProvisionKpisResult.createForFailure(
                new RecipeError(ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE, e)
            );
        }
    }

    /**
     * A null list yields an empty id list; otherwise there is one id per KPI, in list order.
     */
    private List<Long> persistKpisForScope(MiningScope scope, List<Kpi> kpisForScope) {
        List<Long> kpiIds = new ArrayList<>();
        if (kpisForScope != null) {
            for (Kpi kpi : kpisForScope) {
                createAndPersistKpi(kpi, scope, kpiIds);
            }
        }
        return kpiIds;
    }

    /**
     * Each KPI gets a fresh delegator and its own audit timestamp, taken just before it is built.
     */
    private void createAndPersistKpi(Kpi kpi, MiningScope scope, List<Long> kpiIds) {
        KpiTypeDelegator kpiTypeDelegator = new KpiTypeDelegator();
        AuditInfo auditAtTimeOfProvisioning = getCurrentAuditInfo();
        MiningKpi kpiToPersist = buildBaseMiningKpi(kpi, auditAtTimeOfProvisioning, scope);
        KpiKpiType kpiType = kpi.getKpiType();
        // The lookup matches the exact class of the oneOf's actual instance. A class with no
        // registered creator gives null here, so the next line throws, and provisionKpis reports
        // that as a failure.
        KpiTypeCreator kpiCreator = kpiTypeDelegator.getTypeCreator(kpiType.getActualInstance().getClass());
        // The creator writes the type-specific part into kpiToPersist and returns the entity that
        // gets stored; the id comes from that create call.
        Long kpiId = kpiService.create(kpiCreator.createKpiForType(kpiType, kpiToPersist));
        kpiIds.add(kpiId);
    }

    /**
     * Builds only the type-independent part; the entity gets its type later from the type creator.
     */
    private MiningKpi buildBaseMiningKpi(Kpi kpi, AuditInfo auditInfo, MiningScope miningScope) {
        MiningKpi miningKpi = new MiningKpi();
        miningKpi.setName(kpi.getKpiName());
        miningKpi.setDescription(kpi.getDescription());
        miningKpi.setAuditInfo(auditInfo);
        miningKpi.setPinned(kpi.getIsPinned());
        miningKpi.setMiningScope(miningScope);
        // The default aggregation is copied only when the notification-frequency toggle is on and
        // the recipe sets one. Otherwise the entity's aggregation is left untouched.
        if (featureToggleClient.isFeatureEnabled("ae.actionable-alerts.alert-notification-frequency")
                && kpi.getDefaultAggregation() != null) {
            miningKpi.setDefaultAggregation(convertKpiAggregationTypeFromRecipe(kpi.getDefaultAggregation()));
        }
        // Every provisioned KPI gets a new filter group bound to it; no filters are added here.
        MiningFilterGroup filterGroup = new MiningFilterGroup(miningKpi);
        miningKpi.setMiningFilterGroup(filterGroup);
        // Thresholds are copied only under the duration-threshold toggle. A null list leaves
        // thresholds unset, while an empty list sets an empty set. Each threshold is linked back
        // to its KPI.
        if (featureToggleClient.isFeatureEnabled("ae.actionable-alerts.duration-kpi-thresholds")) {
            List<KpiThresholdConfig> kpiThresholdConfigs = kpi.getKpiThresholdConfig();
            if (kpiThresholdConfigs != null) {
                Set<MiningKpiThreshold> miningKpiThresholds = new HashSet<>();
                for (KpiThresholdConfig kpiThresholdConfig : kpiThresholdConfigs) {
                    MiningKpiThreshold miningKpiThreshold = new MiningKpiThreshold();
                    miningKpiThreshold.setName(kpiThresholdConfig.getName());
                    miningKpiThreshold.setThresholdValue(kpiThresholdConfig.getThresholdValue());
                    miningKpiThreshold.setDisplayOnGraph(kpiThresholdConfig.getDisplayOnGraph());
                    miningKpiThreshold.setMiningKpi(miningKpi);
                    miningKpiThresholds.add(miningKpiThreshold);
                }
                miningKpi.setThresholds(miningKpiThresholds);
            }
        }
        // At most one field is attached. When the recipe has no field, the entity's fields stay
        // unset.
        Optional<MiningKpiField> miningKpiField = createMiningKpiField(kpi, miningKpi);
        miningKpiField.ifPresent(kpiField -> {
            miningKpi.setFields(Collections.singleton(kpiField));
            kpiField.setMiningKpi(miningKpi);
        });
        // Provisioned KPIs are never default KPIs.
        miningKpi.setDefaultKpi(false);
        return miningKpi;
    }

    /**
     * Maps the recipe's oneOf field by the class of its actual instance, checking activity,
     * attribute and sequence in turn, and links each new entity back to the KPI. Any other
     * instance class, including a null instance, falls through to the IllegalStateException.
     */
    private Optional<MiningKpiField> createMiningKpiField(Kpi kpi, MiningKpi miningKpi) {
        KpiKpiField kpiField = kpi.getKpiField();
        if (kpiField == null) {
            return Optional.empty();
        }
        Object actualInstance = kpiField.getActualInstance();
        if (actualInstance instanceof ActivityKpiField) {
            MiningKpiFieldActivity activityKpiField = new MiningKpiFieldActivity();
            activityKpiField.setActivity(kpiField.getActivityKpiField().getActivityName());
            activityKpiField.setMiningKpi(miningKpi);
            return Optional.of(activityKpiField);
        }
        if (actualInstance instanceof AttributeKpiField) {
            AttributeKpiField recipeAttributeKpiField = kpiField.getAttributeKpiField();
            MiningKpiFieldAttribute attributeKpiField = new MiningKpiFieldAttribute();
            attributeKpiField.setAttributeCategory(recipeAttributeKpiField.getCategoryName());
            attributeKpiField.setAttributeValue(recipeAttributeKpiField.getValueName());
            attributeKpiField.setMiningKpi(miningKpi);
            return Optional.of(attributeKpiField);
        }
        if (actualInstance instanceof SequenceKpiField) {
            SequenceKpiField recipeSequenceKpiField = kpiField.getSequenceKpiField();
            MiningKpiFieldSequence sequenceKpiField = new MiningKpiFieldSequence();
            sequenceKpiField.setFromActivity(recipeSequenceKpiField.getFromActivityName());
            sequenceKpiField.setToActivity(recipeSequenceKpiField.getToActivityName());
            // A null direct-follower flag is stored as false; only an explicit true gives true.
            sequenceKpiField.setIsDirectFollower(Boolean.TRUE.equals(recipeSequenceKpiField.getIsDirectFollower()));
            sequenceKpiField.setMiningKpi(miningKpi);
            return Optional.of(sequenceKpiField);
        }
        throw new IllegalStateException("Kpi field must exist as a supported type in order to be provisioned");
    }

    /**
     * Gets the set of views that a given KPI has been provisioned to.
     */
    public Optional<Set<MiningScope>> getPersistedViewsForGivenKpi(Kpi kpi, Map<String, Long> viewNameToIdMap, MiningProcess process)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // A null view list yields Optional.empty, while an empty list yields an Optional holding
        // an empty set, so callers can tell "no view data" apart from "no views". Names equal to
        // ALL_CASES resolve to the default scope, created if needed. Every other name becomes an
        // id through viewNameToIdMap and is loaded with scopeService.get. A null view name takes
        // the lookup branch, because the constant sits on the left of equals.
        List<KpiViewData> kpiViewData = kpi.getKpiViewData();
        if (kpiViewData != null) {
            Set<MiningScope> scopes = new HashSet<>();
            for (KpiViewData viewData : kpiViewData) {
                if (DEFAULT_VIEW_INDICATOR.equals(viewData.getViewName())) {
                    scopes.add(defaultMiningObjectProvider.getOrCreateDefaultScopeForProcess(process));
                } else {
                    scopes.add(scopeService.get(viewNameToIdMap.get(viewData.getViewName())));
                }
            }
            return Optional.of(scopes);
        }
        return Optional.empty();
    }

    /**
     * Sets only the created fields: the current time and the user from the security context.
     */
    AuditInfo getCurrentAuditInfo() {
        long currentTime = System.currentTimeMillis();
        UserRef createdByUser = securityContextProvider.get().getUserRef();
        AuditInfo auditInfo = new AuditInfo();
        auditInfo.setCreatedTs(new Timestamp(currentTime));
        auditInfo.setCreatedBy(createdByUser);
        return auditInfo;
    }

    /**
     * The switch expression must cover each recipe constant, so a new constant in the recipe enum
     * needs a case here before it compiles. A null argument throws NullPointerException, and
     * buildBaseMiningKpi only calls this with a non-null value.
     */
    public static KpiAggregationType convertKpiAggregationTypeFromRecipe(Kpi.DefaultAggregationEnum recipeAggregationType) {
        return switch (recipeAggregationType) {
            case DAYS -> KpiAggregationType.DAYS;
            case WEEKS -> KpiAggregationType.WEEKS;
            case MONTHS -> KpiAggregationType.MONTHS;
        };
    }
}
