package com.torneno.miningrecipemanager.provision.view;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.ActivityFilter;
import com.torneno.miningrecipemanager.generated.model.CategoricalAttributeFilter;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.View;
import com.torneno.processHq.persistence.entities.MiningActivityFilter;
import com.torneno.processHq.persistence.entities.MiningCategoricalAttributeFilter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * Class intended to perform the actual provisioning of views to the database.
 * This class takes in an expanded view definition and performs the work needed to persist it to the database
 */
public class ViewProvisioner {
  private final MiningProcessService processService;
  private final MiningScopeService scopeService;
  private final SecurityContextProvider securityContextProvider;

  public ViewProvisioner(final MiningProcessService processService,
                         final MiningScopeService scopeService,
                         final SecurityContextProvider securityContextProvider) {
    this.processService = processService;
    this.scopeService = scopeService;
    this.securityContextProvider = securityContextProvider;
  }

  /**
   * Provisions all views in a provided list.
   *
   * @param viewsToProvision The definitions of the views
   * @param miningProcessId The ID of the mining process that these views will belong to
   */
  public ProvisionViewsResult provisionViews(final List<View> viewsToProvision, final Long miningProcessId) {
    // If there are no views then return immediately
    if (viewsToProvision == null) {
      // Only a null list returns early. An empty list still runs the process and user lookups, and
      // it can come back as a failure if those throw.
      return ProvisionViewsResult.createForSuccess(new HashMap<>());
    }

    // Any exception, from the process lookup through scope creation, becomes one generic failure
    // result. Scopes created before the failure stay persisted, but the failure result carries
    // none of them.
    try {
      final MiningProcess process = processService.getById(miningProcessId);
      final String userUuid = securityContextProvider.get().getUserUuid();

      final Map<MiningScope, List<Kpi>> viewToKpisToProvisionMap = new HashMap<>();
      for (View view : viewsToProvision) {
        // Filter timestamps come from the supplier, while modifyTs below reads the clock again, so
        // the two values can differ slightly.
        final MiningScope scope = getScopeFromViewDefinition(view, System::currentTimeMillis);
        scope.setMiningProcess(process);

        // Add in details not associated with the expanded recipe definition
        scope.setCreatorUuid(userUuid);
        scope.setModifyTs(System.currentTimeMillis());

        // Provision using appian APIs
        final Long scopeId = scopeService.createScope(scope);
        // The ID is assigned before the scope goes into the map, so the key is not changed after
        // insertion.
        scope.setId(scopeId);

        // The KPI list is stored as returned by the view, which includes a null list.
        viewToKpisToProvisionMap.put(scope, view.getKpis());
      }

      return ProvisionViewsResult.createForSuccess(viewToKpisToProvisionMap);
    } catch (Exception e) {
      return ProvisionViewsResult.createForFailure(new RecipeError(ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE, e));
    }
  }

  /**
   * Converts a 'view' defined from a recipe definition to a 'scope' for the data-sync module
   *
   * @param definedView The view from the recipe to convert
   */
  public MiningScope getScopeFromViewDefinition(final View definedView, final LongSupplier supplierOfCurrentTimeMillis) {
    final MiningScope viewToScope = new MiningScope();
    final MiningFilterGroup miningFilterGroup = new MiningFilterGroup(viewToScope);

    final ActivityFilter definedActivityFilter = definedView.getActivityFilter();
    final List<CategoricalAttributeFilter> definedAttributeFilters = definedView.getAttributeFilters();
    // This is a 1 second step between timestamp groups. Example: a clock of 10000 gives excluded
    // activities 10000, end activities 11000, and attribute filters 12000, 13000 and so on.
    final Long CREATED_TS_OFFSET = 1000L;

    // Creation timestamps may also be used to sort and display the order of the filters within a view,
    // therefore, it is important we treat them as sequential:
    // first, set all exclude activity filters as the baseline
    // then add 1 second and set all include endpoint filters as created after the exclude filters
    // finally we add an additional 1 second and set all attribute filters as created after the exclude/include filters
    Long currentTimeMillis = supplierOfCurrentTimeMillis.getAsLong();

    if (definedActivityFilter != null) {
      final List<MiningActivityFilter> miningActivityFilters = new ArrayList<>();
      if (definedActivityFilter.getActivitiesToExclude() != null) {
        // copy into a local variable, as the lambda below needs an effectively final value
        Long excludeCreatedTs = currentTimeMillis;
        final List<MiningActivityFilter> excludedActivities = definedActivityFilter.getActivitiesToExclude().stream()
            .map(excludedActivity -> buildActivityFilter(excludedActivity, miningFilterGroup, true, false, excludeCreatedTs))
            .toList();

        miningActivityFilters.addAll(excludedActivities);
        // The timestamp advances only when the list is non-null, and it also advances for an empty
        // list. When there are no excludes, the end-activity filters take the baseline time.
        currentTimeMillis += CREATED_TS_OFFSET;
      }
      if (definedActivityFilter.getEndActivitiesToInclude() != null) {
        // copy into a local variable, as the lambda below needs an effectively final value
        Long includeCreatedTs = currentTimeMillis;
        final List<MiningActivityFilter> endActivities = definedActivityFilter.getEndActivitiesToInclude().stream()
            .map(endActivity -> buildActivityFilter(endActivity, miningFilterGroup, false, true, includeCreatedTs))
            .toList();

        miningActivityFilters.addAll(endActivities);
        currentTimeMillis += CREATED_TS_OFFSET;
      }
      // only set activityFilters to filterGroup if activityFilters are configured
      if (!miningActivityFilters.isEmpty()) {
        miningFilterGroup.setActivityFilters(miningActivityFilters);
      }
    }
    if (definedAttributeFilters != null) {
      final List<MiningCategoricalAttributeFilter> miningAttributeFilters = new ArrayList<>();
      for (CategoricalAttributeFilter categoricalAttribute : definedAttributeFilters) {
        miningAttributeFilters.add(buildAttributeFilter(categoricalAttribute, miningFilterGroup, currentTimeMillis));
        // Each attribute filter gets its own timestamp. Activity filters in one category all share
        // a single timestamp.
        currentTimeMillis += CREATED_TS_OFFSET;
      }

      // Unlike activity filters, an empty attribute list is still set on the group.
      miningFilterGroup.setCategoricalAttributeFilters(miningAttributeFilters);
    }

    viewToScope.setName(definedView.getName());
    viewToScope.setMiningFilterGroup(miningFilterGroup);

    return viewToScope;
  }

  /**
   * Builds a Mining Categorical Attribute filter to add to the supplied filter group
   *
   * @param recipeFilter The categorical attribute filter definition from the expanded recipe definition
   * @param filterGroup The filter group desired for this filter to be added to
   * @param createdTs The time that the filter is created
   */
  public MiningCategoricalAttributeFilter buildAttributeFilter(final CategoricalAttributeFilter recipeFilter,
                                                               final MiningFilterGroup filterGroup,
                                                               final Long createdTs) {
    final MiningCategoricalAttributeFilter attributeFilter = new MiningCategoricalAttributeFilter();
    attributeFilter.setAttributeName(recipeFilter.getAttributeName());
    attributeFilter.setValues(MiningCategoricalAttributeFilter.encodeFilterValuesToByte(recipeFilter.getAttributeValues()));
    attributeFilter.setFilterGroup(filterGroup);
    // A null createdTs falls back to the wall clock. Calls from getScopeFromViewDefinition never
    // pass null, because the value is boxed from a primitive long.
    attributeFilter.setCreatedTs(createdTs == null ? System.currentTimeMillis() : createdTs);

    return attributeFilter;
  }

  /**
   * Builds a Mining Activity filter to add to the supplied filter group
   *
   * @param activityName The name of the activity this filter represents
   * @param filterGroup The filter group desired for this filter to be added to
   * @param inverted Whether or not this filter is inverted
   * @param isEndpoint Whether or not this filter is an endpoint
   * @param createdTs The time that the filter is created
   */
  public MiningActivityFilter buildActivityFilter(final String activityName,
                                                  final MiningFilterGroup filterGroup,
                                                  final boolean inverted,
                                                  final boolean isEndpoint,
                                                  final Long createdTs) {
    final MiningActivityFilter miningFilter = new MiningActivityFilter();
    miningFilter.setActivityName(activityName);
    miningFilter.setFilterGroup(filterGroup);
    // Excluded activities are built as inverted non-endpoint filters, and end activities as
    // non-inverted endpoint filters.
    miningFilter.setInverted(inverted);
    miningFilter.setIsEndpointFilter(isEndpoint);
    miningFilter.setCreatedTs(createdTs == null ? System.currentTimeMillis() : createdTs);
    return miningFilter;
  }
}
