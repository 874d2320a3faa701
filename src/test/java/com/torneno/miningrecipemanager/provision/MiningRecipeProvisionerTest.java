/*
 * Exercises each provisioning step (process, views, KPIs and the executive dashboard) on the
 * context's beans or on copies rebuilt from them with one dependency swapped. Most tests parse the
 * shared recipe, provision the process first and then read the stored entities back through their
 * services, checking how recipe values are converted. The helpers at the end turn stored entities
 * into short strings so that parameterised rows can state the expected result in one line. One
 * test replaces one step's storage with a service that throws, to show the steps that follow are
 * skipped and the error reported.
 */
package com.torneno.miningrecipemanager.provision;

import static com.torneno.miningrecipemanager.TestPlatform.context;
import static com.torneno.miningrecipemanager.TestPlatform.platform;
import static com.torneno.miningrecipemanager.TestPlatform.recipe;
import static com.torneno.miningrecipemanager.TestPlatform.togglesOn;
import static com.torneno.security.acl.Roles.MINING_PROCESS_ANALYST;
import static com.torneno.security.acl.Roles.MINING_PROCESS_VIEWER;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningScheduleWeekDay;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.View;
import com.torneno.miningrecipemanager.provision.execDashboard.ExecDashboardProvisioner;
import com.torneno.miningrecipemanager.provision.execDashboard.ProvisionExecDashboardResult;
import com.torneno.miningrecipemanager.provision.kpi.KpiProvisioner;
import com.torneno.miningrecipemanager.provision.process.ProcessProvisioner;
import com.torneno.miningrecipemanager.provision.view.ViewProvisioner;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.processHq.persistence.entities.customKpi.statistic.MiningKpiTypeStatistic;
import com.torneno.processHq.persistence.helper.DefaultMiningObjectProvider;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.GroupService;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.refs.GroupRef;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The provisioning steps, each through its bean or built on the context's other beans. */
class MiningRecipeProvisionerTest {
  @Test
  void fieldsAreGatheredUnderTheRootRecordTypeWithOverridesAndExclusions() throws Exception {
    JSONObject platform = platform();
    // Adds a dateTime field to the record type reached through rel-order-customer; the recipe
    // gives it no override, so it keeps its own name.
    platform.getJSONArray("recordTypes").getJSONObject(2).getJSONArray("fields")
        .put(new JSONObject("{uuid: f-customer-since, fieldName: since, type: \"{http://www.w3.org/2001/XMLSchema}dateTime\"}"));
    try (AnnotationConfigApplicationContext context = context(platform)) {
      MiningProcess process = process(context, parse(recipe()));
      ImmutableDictionary names = process.getFieldNameOverrides();

      // Fields of a related record type are listed under the root record type, with their path
      // prefixed by the relationship, for example rel-order-customer/f-customer-since. The
      // timestamp type is null for all of these fields.
      assertEquals(List.of("f-order-id Order ID CASE_ID null", "f-order-region region CATEGORIAL_ATTRIBUTE null",
          "f-order-total total NUMERIC_ATTRIBUTE null", "f-order-customer customerId NUMERIC_ATTRIBUTE null",
          "rel-order-customer/f-customer-segment Customer Segment CATEGORIAL_ATTRIBUTE null",
          "rel-order-customer/f-customer-since since DESCRIPTIVE_ATTRIBUTE null"), fields(process, "rt-order"));
      // f-event-id is missing from this list, so it was excluded; only the START and COMPLETE
      // fields carry a timestamp type.
      assertEquals(List.of("f-event-order Order ID CASE_ID null", "f-event-activity Activity ACTION null",
          "f-event-start Start START dateTime", "f-event-end End COMPLETE dateTime", "f-event-user User EVENT_USER null"),
          fields(process, "rt-order-event"));
      // The paths that the recipe renamed each map to their new name.
      Map.of("f-order-id", "Order ID", "rel-order-customer/f-customer-segment", "Customer Segment",
          "f-event-order", "Order ID", "f-event-activity", "Activity", "f-event-start", "Start", "f-event-end", "End",
          "f-event-user", "User").forEach((path, name) -> assertEquals(name, names.get(path).toString(), path));
      // Fields kept under their own name have no override, nor does the excluded field; a related
      // field's segment without its relationship prefix is not a key.
      Stream.of("f-order-region", "f-customer-segment", "rel-order-customer/f-customer-since", "f-event-id")
          .forEach(path -> assertNull(names.get(path), path));
    }
  }

  @Test
  void onlyCommunityEditionGivesTheProcessTheRecipesRoles() throws Exception {
    // Adds users and groups for both roles to the recipe.
    JSONObject recipe = recipe().put("processAnalystUsernames", List.of("analyst.one"))
        .put("processViewerUsernames", List.of("viewer.one"))
        .put("processAnalystGroupUuids", List.of("g-analysts")).put("processViewerGroupUuids", List.of("g-viewers"));
    try (AnnotationConfigApplicationContext context = context(platform().put("communityEdition", true))) {
      RoleMap roles = process(context, parse(recipe)).getRoleMap();

      assertEquals(Set.of("analyst.one"), roles.getUsernames(MINING_PROCESS_ANALYST));
      assertEquals(Set.of("viewer.one"), roles.getUsernames(MINING_PROCESS_VIEWER));
      // Groups are stored as references that pair an id with the group uuid from the recipe.
      assertEquals(Set.of(new GroupRef(101L, "g-analysts")), roles.getGroups(MINING_PROCESS_ANALYST));
      assertEquals(Set.of(new GroupRef(102L, "g-viewers")), roles.getGroups(MINING_PROCESS_VIEWER));
    }
    try (AnnotationConfigApplicationContext context = context()) {
      // Off community edition the same recipe leaves the process with no role map at all.
      assertNull(process(context, parse(recipe)).getRoleMap());
    }
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "{activityFilter: {activitiesToExclude: [A, B], endActivitiesToInclude: [C]}, attributeFilters: ["
          + "{attributeName: region, attributeValues: [EU]}, {attributeName: city, attributeValues: [Zürich, Köln]}]}"
          + "| A excluded@5000, B excluded@5000, C end@6000, region=[\"EU\"]@7000, city=[\"Zürich\",\"Köln\"]@8000",
      "{activityFilter: {endActivitiesToInclude: [C]}, attributeFilters: [{attributeName: region, attributeValues: [EU]}]}"
          + "| C end@5000, region=[\"EU\"]@6000",
      "{attributeFilters: [{attributeName: region, attributeValues: []}, {attributeName: city, attributeValues: [Köln]}]}"
          + "| region=[]@5000, city=[\"Köln\"]@6000",
      "{activityFilter: {activitiesToExclude: [A]}} | A excluded@5000"})
  void viewFiltersAreCreatedInSequenceFromTheBaseTime(String view, String filters) throws Exception {
    try (AnnotationConfigApplicationContext context = context()) {
      // The supplied clock always answers 5000, so every timestamp follows from the filters' order
      // alone.
      MiningScope scope = context.getBean(ViewProvisioner.class)
          .getScopeFromViewDefinition(View.fromJson(new JSONObject(view).put("name", "V").toString()), () -> 5000L);
      MiningFilterGroup group = scope.getMiningFilterGroup();

      assertEquals("V", scope.getName());
      // The filter group points back to the very scope that owns it.
      assertSame(scope, group.getOwner());
      assertEquals(filters, String.join(", ", Stream.concat(
          Stream.ofNullable(group.getActivityFilters()).flatMap(List::stream).map(filter -> filter.getActivityName()
              + (filter.isInverted() ? " excluded" : "") + (filter.getIsEndpointFilter() ? " end" : "") + "@" + filter.getCreatedTs()),
          Stream.ofNullable(group.getCategoricalAttributeFilters()).flatMap(List::stream).map(filter -> filter.getAttributeName()
              + "=" + new String(filter.getValues(), UTF_8) + "@" + filter.getCreatedTs())).toList()));
    }
  }

  /**
   * Each row is a KPI type, its optional field and the stored form. NUMBER becomes ABSOLUTE, the
   * occurrence count options become OCCURRENCE and the case options CASE, and SUM becomes TOTAL.
   * SLA durations are stored in milliseconds: 5 days is 5 × 86,400,000 = 432,000,000, 1.5 hours is
   * 5,400,000, and 2 months is 5,184,000,000, which is 60 days. An absent isViolation is stored as
   * null.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "{duration: 5, unitOption: DAYS, displayType: PERCENTAGE, isViolation: false} | {activityName: Ship Order}"
          + "| PERCENTAGE SLA DAYS 432000000 false; activity Ship Order",
      "{duration: 1.5, unitOption: HOURS, displayType: NUMBER, isViolation: true}"
          + "| {fromActivityName: Create Order, toActivityName: Ship Order, isDirectFollower: true}"
          + "| ABSOLUTE SLA HOURS 5400000 true; sequence Create Order>Ship Order direct",
      "{duration: 2, unitOption: MONTHS, displayType: BOTH} | {fromActivityName: A, toActivityName: B}"
          + "| BOTH SLA MONTHS 5184000000 null; sequence A>B",
      "{countOption: ACTIVITY_OCCURRENCES, displayType: NUMBER} | {activityName: Ship Order}"
          + "| ABSOLUTE COUNT OCCURRENCE; activity Ship Order",
      "{countOption: SEQUENCE_OCCURRENCES, displayType: PERCENTAGE} | | PERCENTAGE COUNT OCCURRENCE; none",
      "{countOption: CASES_WITH_THIS_ACTIVITY, displayType: BOTH} | | BOTH COUNT CASE; none",
      "{countOption: CASES_WITH_THIS_SEQUENCE, displayType: NUMBER} | | ABSOLUTE COUNT CASE; none",
      "{durationUnitOption: HOURS_AND_MINUTES, durationMeasureOption: AVERAGE} | {activityName: Approve Order}"
          + "| ABSOLUTE DURATION HOURS_AND_MINUTES AVERAGE; activity Approve Order",
      "{durationUnitOption: AUTOMATIC, durationMeasureOption: SUM} | | ABSOLUTE DURATION AUTOMATIC TOTAL; none",
      "{durationUnitOption: YEARS_AND_MONTHS, durationMeasureOption: MEDIAN} | | ABSOLUTE DURATION YEARS_AND_MONTHS MEDIAN; none",
      "{measureOption: SUM, unit: EUR} | {categoryName: total} | ABSOLUTE STATISTIC TOTAL EUR; attribute total=null",
      "{measureOption: MAX} | {categoryName: region, valueName: EU} | ABSOLUTE STATISTIC MAX null; attribute region=EU"})
  void aKpiIsStoredWithItsConvertedTypeAndField(String kpiType, String kpiField, String stored) throws Exception {
    JSONObject kpi = new JSONObject().put("kpiName", "K").put("kpiType", new JSONObject(kpiType));
    // An empty CSV column arrives as null, so rows without a field create a KPI with no fields,
    // shown as none.
    if (kpiField != null) {
      kpi.put("kpiField", new JSONObject(kpiField));
    }
    try (AnnotationConfigApplicationContext context = context()) {
      MiningKpi created = provisionKpi(context.getBean(KpiProvisioner.class), context.getBean(MiningKpiService.class), kpi);

      assertEquals(stored, created.getDisplayType() + " " + type(created.getKpiType()) + "; " + field(created.getFields()));
    }
  }

  @Test
  void allCasesKpisGoOnTheProcessDefaultScope() throws Exception {
    JSONObject recipe = recipe();
    // Appends an unpinned sequence KPI to the recipe's all-cases list, after the recipe's own
    // entry.
    recipe.getJSONArray("kpisForAllCasesView").put(new JSONObject("{kpiName: Rework, kpiType: "
        + "{countOption: CASES_WITH_THIS_SEQUENCE, displayType: BOTH}, kpiField: {fromActivityName: A, toActivityName: A}}"));
    try (AnnotationConfigApplicationContext context = context()) {
      MiningRecipe parsed = parse(recipe);
      MiningProcess process = process(context, parsed);
      MiningKpiService kpiService = context.getBean(MiningKpiService.class);
      // No per-scope KPIs are passed; only the process id and the all-cases list, so every KPI
      // created goes to the process's default scope.
      List<MiningKpi> kpis = context.getBean(KpiProvisioner.class)
          .provisionKpis(new HashMap<>(), process.getId(), parsed.getKpisForAllCasesView())
          .getKpiIds().stream().map(kpiService::get).toList();

      // Order follows the list: the recipe's pinned Shipments, then Rework, which has no isPinned
      // and is stored unpinned.
      assertEquals(List.of("Shipments true", "Rework false"), kpis.stream().map(kpi -> kpi.getName() + " " + kpi.isPinned()).toList());
      assertEquals("All Cases", kpis.get(0).getMiningScope().getName());
      assertSame(process, kpis.get(0).getMiningScope().getMiningProcess());
      // Both KPIs share one scope instance instead of each getting its own scope.
      assertSame(kpis.get(0).getMiningScope(), kpis.get(1).getMiningScope());
    }
  }

  /**
   * With no toggle, neither thresholds nor the default aggregation are stored. The threshold
   * toggle stores both thresholds, with 7 read as 7.0 and an absent displayOnGraph as null; the
   * aggregation toggle stores WEEKS.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "| none | null",
      "ae.actionable-alerts.duration-kpi-thresholds | [Late 3.5 true, Very late 7.0 null] | null",
      "ae.actionable-alerts.alert-notification-frequency | none | WEEKS"})
  void thresholdsAndTheDefaultAggregationNeedTheirToggles(String toggle, String thresholds, String aggregation)
      throws Exception {
    JSONObject kpi = new JSONObject("{kpiName: K, kpiType: {durationUnitOption: AUTOMATIC, durationMeasureOption: AVERAGE},"
        + " defaultAggregation: WEEKS, kpiThresholdConfig: [{name: Late, thresholdValue: 3.5, displayOnGraph: true},"
        + " {name: Very late, thresholdValue: 7}]}");
    try (AnnotationConfigApplicationContext context = context()) {
      MiningKpiService kpiService = context.getBean(MiningKpiService.class);
      MiningKpi created = provisionKpi(
          kpiProvisioner(context, kpiService, toggle == null ? togglesOn() : togglesOn(toggle)), kpiService, kpi);

      assertEquals(thresholds, created.getThresholds() == null ? "none" : created.getThresholds().stream()
          .map(threshold -> threshold.getName() + " " + threshold.getThresholdValue() + " " + threshold.getDisplayOnGraph())
          .sorted().toList().toString());
      // String.valueOf turns an absent aggregation into the text null, matching the table.
      assertEquals(aggregation, String.valueOf(created.getDefaultAggregation()));
    }
  }

  /**
   * The recipe currency names map to ISO codes. Costs 12.345 and 30.999 become 12.35 and 31.0,
   * except yen, where they round to whole units, 12.0 and 30.0.
   */
  @ParameterizedTest
  @CsvSource({"EURO, EUR, 12.35, 31.0", "DOLLAR, USD, 12.35, 31.0", "POUND, GBP, 12.35, 31.0", "FRANC, CHF, 12.35, 31.0",
      "YEN, JPY, 12.0, 30.0"})
  void costsOfTheActivitiesAreRequestedInTheCurrency(String currency, String isoCode, String createCost,
      String approveCost) throws Exception {
    JSONObject recipe = recipe().put("execDashboardCfg", new JSONObject("{currency: " + currency + ", activityDataCfgs: ["
        + "{activityName: Create Order, cost: 12.345}, {activityName: Approve Order, cost: 30.999}, {activityName: Ship Order}]}"));
    try (AnnotationConfigApplicationContext context = context()) {
      ProvisionExecDashboardResult result = provisionExecDashboard(context, parse(recipe));
      MiningProcessAnalysisConfig config = context.getBean(MiningProcessAnalysisConfigService.class).get(result.getExecDashboardId());
      JSONObject request = new JSONObject(result.getCustomFieldRequestSerialized());

      assertEquals(isoCode, config.getCurrency());
      // The expected request also carries the cost field uuid stored on the analysis
      // configuration, so the request and the configuration refer to the same field.
      assertTrue(new JSONObject("""
          {fieldName: "com.torneno::activity_cost", fieldType: EVENT, fieldSpecification: {specificationType: SIMPLE,
          specification: [{fieldType: ACTIVITY, existingFieldValue: Create Order, value: %s},
          {fieldType: ACTIVITY, existingFieldValue: Approve Order, value: %s}]}}""".formatted(createCost, approveCost))
          .put("fieldId", config.getCostCustomFieldUuid()).similar(request), request.toString());
    }
  }

  @Test
  void withoutCostsTheAnalysisConfigurationKeepsTheExpectedSequencesAndNoCostFieldIsRequested() throws Exception {
    // Activities cover each kind of expected sequence, plus Approve Order with none set.
    JSONObject recipe = recipe().put("execDashboardCfg", new JSONObject("{currency: POUND, activityDataCfgs: ["
        + "{activityName: Create Order, expectedSequence: ONLY_SPECIFIC_ACTIVITIES_SHOULD_FOLLOW,"
        + " specificActivities: [Approve Order, Cancel Order]}, {activityName: Approve Order},"
        + " {activityName: Cancel Order, expectedSequence: NO_ACTIVITY_SHOULD_FOLLOW},"
        + " {activityName: Pack Order, expectedSequence: ANY_ACTIVITY_CAN_FOLLOW_EXCEPT_FOR_ITSELF},"
        + " {activityName: Ship Order, expectedSequence: ANY_ACTIVITY_CAN_FOLLOW}]}"));
    try (AnnotationConfigApplicationContext context = context()) {
      ProvisionExecDashboardResult result = provisionExecDashboard(context, parse(recipe));
      MiningProcessAnalysisConfig config = context.getBean(MiningProcessAnalysisConfigService.class).get(result.getExecDashboardId());

      // With no costs given, no custom-field request is built and no cost field is stored.
      assertNull(result.getCustomFieldRequestSerialized());
      assertNull(config.getCostCustomFieldUuid());
      assertEquals("GBP", config.getCurrency());
      assertEquals("All Cases", config.getDefaultScope().getName());
      // Each expected-sequence option has its own config type: none set gives NOT_SET,
      // NO_ACTIVITY_SHOULD_FOLLOW gives NO_ACTIVITY, the except-itself option gives NO_REPEAT and
      // ONLY_SPECIFIC gives SPECIFIC_ACTIVITIES with its successors. Lines are sorted, since the
      // stored order is not fixed.
      assertEquals(List.of("Approve Order NOT_SET null", "Cancel Order NO_ACTIVITY null", "Create Order SPECIFIC_ACTIVITIES"
          + " [Approve Order, Cancel Order]", "Pack Order NO_REPEAT null", "Ship Order ANY_ACTIVITY null"),
          config.getMiningErrorConfigs().stream().map(error -> error.getPredecessor() + " " + error.getConfigType() + " "
              + (error.getSuccessors() == null ? null : error.getSuccessors().stream().map(s -> s.getSuccessor()).sorted().toList()))
              .sorted().toList());
    }
  }

  /**
   * The failing step, and the state of the process, views, KPIs and dashboard results, in that
   * order: a dash means that the step never ran.
   */
  @ParameterizedTest
  @CsvSource({"VIEWS, ok failed - -", "KPIS, ok ok failed -", "EXEC_DASHBOARD, ok ok ok failed"})
  void aFailingStepStopsTheStepsAfterItAndReportsItsError(String step, String results) throws Exception {
    IllegalStateException failure = new IllegalStateException("stand-in failure");
    try (AnnotationConfigApplicationContext context = context()) {
      MiningProcessService processService = context.getBean(MiningProcessService.class);
      // Only the named step gets a storage service whose create call throws; the others use the
      // context's beans.
      ViewProvisioner views = !step.equals("VIEWS") ? context.getBean(ViewProvisioner.class)
          : new ViewProvisioner(processService, new MiningScopeService() {
            @Override
            public Long createScope(MiningScope scope) {
              throw failure;
            }
          }, context.getBean(SecurityContextProvider.class));
      KpiProvisioner kpis = !step.equals("KPIS") ? context.getBean(KpiProvisioner.class)
          : kpiProvisioner(context, new MiningKpiService() {
            @Override
            public Long create(MiningKpi kpi) {
              throw failure;
            }
          }, context.getBean(FeatureToggleClient.class));
      ExecDashboardProvisioner execDashboard = !step.equals("EXEC_DASHBOARD") ? context.getBean(ExecDashboardProvisioner.class)
          : new ExecDashboardProvisioner(new MiningProcessAnalysisConfigService() {
            @Override
            public Long createConfig(MiningProcessAnalysisConfig config) {
              throw failure;
            }
          }, processService, context.getBean(DefaultMiningObjectProvider.class));
      // The provisioner is rebuilt by hand so that it uses the swapped step.
      MiningRecipeProvisioner provisioner = new MiningRecipeProvisionerImpl(
          context.getBean(ProcessProvisioner.class), views, kpis, execDashboard);

      // The failure surfaces as a ProvisioningException carrying the partial report.
      ProvisioningReport report = assertThrows(ProvisioningException.class,
          () -> provisioner.provisionMiningProcessEntities(parse(recipe()))).getProvisioningReport();

      assertFalse(report.isSuccess());
      assertEquals(results, String.join(" ", Stream.of(report.getProvisionProcessResult(), report.getProvisionViewsResult(),
          report.getProvisionKpisResult(), report.getProvisionExecDashboardResult())
          .map(result -> result == null ? "-" : result.isSuccess() ? "ok" : "failed").toList()));
      assertEquals(List.of(ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE),
          report.getErrors().map(RecipeError::getErrorCode).toList());
      // The exception thrown by the service is kept, as the same instance, as the error's root
      // cause.
      assertSame(failure, report.getErrors().findFirst().get().getRootCause().get());
      // After each failure the context's analysis-config service holds nothing at id 1.
      assertNull(context.getBean(MiningProcessAnalysisConfigService.class).get(1L));
    }
  }

  /**
   * Each row turns on one condition at a time; the schedule is activated only when none is on.
   * Frequency, weekday and 3:00 AM are the same in every row.
   */
  @ParameterizedTest
  @CsvSource({"false, false, false, true", "true, false, false, false", "false, true, false, false",
      "false, false, true, false"})
  void theSyncScheduleIsActivatedOnlyOffCommunityEditionAndRemoteDevWithTheNightlySyncOn(boolean communityEdition,
      boolean remoteDev, boolean nightlySyncDisabled, boolean activated) throws Exception {
    JSONObject platform = platform().put("communityEdition", communityEdition).put("remoteDev", remoteDev)
        .put("timeZone", "Asia/Tokyo");
    try (AnnotationConfigApplicationContext context = context(platform)) {
      MiningProcessService processService = context.getBean(MiningProcessService.class);
      // Built by hand to swap the feature toggles, with every other dependency taken from the
      // context.
      ProcessProvisioner provisioner = new ProcessProvisioner(context.getBean(MiningLoadJobService.class),
          context.getBean(ReplicatedRecordTypeLookup.class), processService,
          nightlySyncDisabled ? togglesOn("ae.actionable-alerts.internal.disable-default-nightly-sync") : togglesOn(),
          context.getBean(FeatureToggleConfiguration.class), context.getBean(GroupService.class),
          context.getBean(KdbRdbmsIdBinder.class), context.getBean(SettingsProvider.class));
      MiningSyncSchedule schedule = processService
          .getById(provisioner.provisionProcess(parse(recipe())).getMiningProcessId().get()).getSyncSchedule();

      assertEquals(activated, schedule.isActivated());
      assertEquals(MiningScheduleFrequencyType.MONTHLY, schedule.getFrequency());
      assertEquals(MiningScheduleWeekDay.MONDAY, schedule.getDayOfWeek());
      assertTrue(new JSONObject(schedule.getScheduleTimeValue())
          .similar(new JSONObject("{hour: 3, minute: 0, meridiem: AM, timeZone: \"Asia/Tokyo\"}")), schedule.getScheduleTimeValue());
    }
  }

  /**
   * Parses the JSON straight into the model, without validation or migration.
   */
  private static MiningRecipe parse(JSONObject recipe) throws IOException {
    return MiningRecipe.fromJson(recipe.toString());
  }

  /**
   * Provisions the recipe's process and reads the stored entity back through the process service.
   */
  private static MiningProcess process(AnnotationConfigApplicationContext context, MiningRecipe recipe) throws Exception {
    return context.getBean(MiningProcessService.class)
        .getById(context.getBean(ProcessProvisioner.class).provisionProcess(recipe).getMiningProcessId().get());
  }

  private static List<String> fields(MiningProcess process, String recordTypeUuid) {
    // One line per field: path, name, semantic type and timestamp type, in stored order.
    return process.getFieldsByRecordTypeUuid().get(recordTypeUuid).stream().map(field -> field.fieldPath() + " "
        + field.fieldName() + " " + field.semanticType() + " " + field.timestampFieldType()).toList();
  }

  private static KpiProvisioner kpiProvisioner(AnnotationConfigApplicationContext context, MiningKpiService kpiService,
      FeatureToggleClient toggles) {
    // Same dependencies as the context's bean, except for the KPI service and the toggles passed
    // in.
    return new KpiProvisioner(context.getBean(MiningProcessService.class), context.getBean(MiningScopeService.class),
        kpiService, context.getBean(ScopeResourceStringAccessor.class), context.getBean(SecurityContextProvider.class),
        context.getBean(DefaultMiningObjectProvider.class), toggles);
  }

  private static MiningKpi provisionKpi(KpiProvisioner provisioner, MiningKpiService kpiService, JSONObject kpi)
      throws IOException {
    // One fresh, unsaved scope holding only the given KPI, in a mutable map.
    Map<MiningScope, List<Kpi>> kpis = new HashMap<>(Map.of(new MiningScope(), List.of(Kpi.fromJson(kpi.toString()))));
    // No process id and no all-cases list, so only the mapped KPI is created; the first id is read
    // back.
    return kpiService.get(provisioner.provisionKpis(kpis, null, null).getKpiIds().get(0));
  }

  private static ProvisionExecDashboardResult provisionExecDashboard(AnnotationConfigApplicationContext context,
      MiningRecipe recipe) throws Exception {
    // Provisions the process first, because the dashboard needs the process id.
    return context.getBean(ExecDashboardProvisioner.class)
        .provisionExecDashboard(recipe.getExecDashboardCfg(), process(context, recipe).getId());
  }

  private static String type(MiningKpiType type) {
    if (type instanceof MiningKpiTypeSla sla) {
      return "SLA " + sla.getDurationUnitOption() + " " + (long) sla.getDuration() + " " + sla.getViolation();
    }
    if (type instanceof MiningKpiTypeCount count) {
      return "COUNT " + count.getKpiCountOption();
    }
    if (type instanceof MiningKpiTypeDuration duration) {
      return "DURATION " + duration.getKpiUnitOption() + " " + duration.getKpiMeasureOption();
    }
    // Any type other than SLA, count or duration is cast to statistic, so a new kind of type fails
    // here with a ClassCastException.
    MiningKpiTypeStatistic statistic = (MiningKpiTypeStatistic) type;
    return "STATISTIC " + statistic.getKpiMeasureOption() + " " + statistic.getKpiUnit();
  }

  private static String field(Set<MiningKpiField> fields) {
    if (fields == null) {
      return "none";
    }
    // Only the set's first element is shown, which fits the one-field KPIs these rows create.
    MiningKpiField field = fields.iterator().next();
    if (field instanceof MiningKpiFieldActivity activity) {
      return "activity " + activity.getActivity();
    }
    if (field instanceof MiningKpiFieldAttribute attribute) {
      return "attribute " + attribute.getAttributeCategory() + "=" + attribute.getAttributeValue();
    }
    MiningKpiFieldSequence sequence = (MiningKpiFieldSequence) field;
    return "sequence " + sequence.getFromActivity() + ">" + sequence.getToActivity() + (sequence.getIsDirectFollower() ? " direct" : "");
  }
}
