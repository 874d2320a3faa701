/*
 * Tests the recipe validator rule by rule. Each case starts from the valid test recipe as JSON,
 * applies one small change, and validates it through the validator bean of a Spring context. It
 * then compares the error codes in report order and the first error's parameters. Two contexts are
 * built once for the class: a default one, and a community-edition one with extra users and groups
 * for the user and group rules. Parameterized tests read their cases from static factories of the
 * same name, each case built by rule() and asserted by check().
 */
package com.torneno.miningrecipemanager.validate;

import static com.torneno.miningrecipemanager.TestPlatform.context;
import static com.torneno.miningrecipemanager.TestPlatform.errorCodes;
import static com.torneno.miningrecipemanager.TestPlatform.platform;
import static com.torneno.miningrecipemanager.TestPlatform.recipe;
import static com.torneno.miningrecipemanager.TestPlatform.togglesOn;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.*;
import static java.util.Collections.nCopies;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.ActivityDataCfg.ExpectedSequenceEnum;
import com.torneno.miningrecipemanager.generated.model.CountKpiConfig.CountOptionEnum;
import com.torneno.miningrecipemanager.generated.model.DurationKpiConfig.DurationMeasureOptionEnum;
import com.torneno.miningrecipemanager.generated.model.FieldOverride.MapToEnum;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The validation rules, one test a rule group, on recipes changed from the valid test recipe. */
class MiningRecipeValidatorTest {
  /**
   * Top-level recipe keys, used both as path roots for the JSON helpers and as expected error
   * parameters.
   */
  private static final String CASE = "caseRecordType";
  private static final String EVENT = "eventRecordType";
  private static final String DASHBOARD = "execDashboardCfg";
  /**
   * A count KPI type in the unquoted form that org.json's lenient parser accepts; reused by the
   * KPI cases and the threshold toggle test.
   */
  private static final String COUNT = "{countOption: ACTIVITY_OCCURRENCES, displayType: NUMBER}";

  /**
   * Shared by most cases; it sees the platform as returned by TestPlatform.
   */
  private static AnnotationConfigApplicationContext context;
  /**
   * Used only by usersAndGroups, whose rules are checked only on a community edition.
   */
  private static AnnotationConfigApplicationContext communityContext;

  @BeforeAll
  static void start() {
    context = context();
    // Marks the platform as community edition, which the validator requires before it checks users
    // and groups at all.
    JSONObject community = platform().put("communityEdition", true);
    // Registers users u0..u10, eleven in all, so the 10- and 11-user cases hit only the count
    // limit and never the unknown-user rule.
    community.getJSONArray("users").putAll(many(11, i -> "u" + i));
    // Registers groups with ids 200..210 and uuids g0..g10, so the 10- and 11-group cases
    // reference only known groups.
    community.getJSONArray("groups").putAll(many(11, i -> json("{id: " + (200 + i) + ", uuid: g" + i + "}")));
    communityContext = context(community);
  }

  @AfterAll
  static void stop() {
    // Both contexts are closed here because they are built once in start() and shared by every
    // test.
    context.close();
    communityContext.close();
  }

  @Test
  void unknownPropertiesOfNestedObjectsAreUnexpected() {
    JSONObject recipe = recipe();
    // Adds a property that ActivityFilter does not define to the first view's filter; the error
    // names the model type and the bracketed list of unknown keys.
    obj(recipe, "views", 0, "activityFilter").put("colour", "red");

    check(context, recipe, List.of(MINING_RECIPE_VALIDATION_UNEXPECTED_FIELDS), "ActivityFilter", "[colour]");
  }

  @Test
  void aProcessNameIsTakenOnce() {
    // Uses a context of its own so the process created here cannot make the shared context's
    // recipes fail as duplicates; try-with-resources closes it.
    try (AnnotationConfigApplicationContext context = context()) {
      // Creates a process under the same name the test recipe uses, so validating the unchanged
      // recipe must report that name as taken.
      context.getBean(MiningLoadJobService.class).createMiningProcess("Test Process", null, "e", "rt-order-event", "c",
          "rt-order", null, "", "", List.of(), ImmutableDictionary.empty(), null, ImmutableDictionary.empty());

      check(context, recipe(), List.of(MINING_RECIPE_PROVISIONING_DUPLICATE_NAME), "Test Process");
    }
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource
  void mapToCounts(String rule, Consumer<JSONObject> change, List<ErrorCode> codes, List<Object> params) {
    check(context, change, codes, params);
  }

  /**
   * Each case is a display name, a change to the recipe, the expected codes in report order, and
   * the first error's parameters. Here the final number in the parameters is how many fields carry
   * the checked mapping.
   */
  static Stream<Arguments> mapToCounts() {
    return Stream.of(
        rule("case: a CASE_ID in a related record counts", r -> obj(related(r), "fieldOverrides", 0).put("mapTo", "CASE_ID"),
            List.of(MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_EXACTLY_ONE), CASE, "mapTo", "CASE_ID", 2),
        rule("case: no event mappings, in related records neither", r -> {
          // Case-level and related records may carry no event mappings, so each of these five
          // added mappings gives its own error; the first one reported is ACTIVITY, counted once.
          arr(r, CASE, "fieldOverrides").put(mapTo("f-order-region", "ACTIVITY")).put(mapTo("f-order-total", "START"))
              .put(mapTo("f-order-customer", "END"));
          JSONObject customer = related(r);
          // Drops the related record's exclusions so the new overrides cannot also trip the
          // override-versus-exclusion rule and add codes.
          customer.remove("excludedFieldUuids");
          customer.put("fieldOverrides", new JSONArray().put(mapTo("f-customer-segment", "EVENT_USER"))
              .put(mapTo("f-customer-id", "AUTOMATION_TYPE")));
        }, nCopies(5, MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_NONE), CASE, "mapTo", "ACTIVITY", 1),
        rule("event: the ACTIVITY mapped as a second CASE_ID", r -> obj(r, EVENT, "fieldOverrides", 1)
            .put("mapTo", "CASE_ID"),
            nCopies(2, MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_EXACTLY_ONE), EVENT, "mapTo", "CASE_ID", 2),
        rule("event: neither START nor END", r -> {
          // Index 3 goes before index 2 because removing 2 first would shift the old index 3 down
          // to 2, and the second call would then miss it.
          arr(r, EVENT, "fieldOverrides").remove(3);
          arr(r, EVENT, "fieldOverrides").remove(2);
        }, List.of(MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_START_OR_END,
            MINING_KPI_VALIDATION_REQUIRES_DUAL_TIMESTAMPS),
            EVENT, "mapTo", "START", "END"),
        rule("event: START twice", r -> obj(r, EVENT, "fieldOverrides", 3).put("mapTo", "START"),
            List.of(MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_AT_MOST_ONE,
                MINING_KPI_VALIDATION_REQUIRES_DUAL_TIMESTAMPS),
            EVENT, "mapTo", "START", 2),
        rule("event: EVENT_USER twice", r -> {
          // Without this removal the added override on f-event-id would also overlap an excluded
          // field.
          obj(r, EVENT).remove("excludedFieldUuids");
          arr(r, EVENT, "fieldOverrides").put(mapTo("f-event-id", "EVENT_USER"));
        }, List.of(MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_AT_MOST_ONE), EVENT, "mapTo", "EVENT_USER", 2));
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource
  void views(String rule, Consumer<JSONObject> change, List<ErrorCode> codes, List<Object> params) {
    check(context, change, codes, params);
  }

  /**
   * The test recipe holds two views; the name "Europe" in the parameters is the first view's name.
   */
  static Stream<Arguments> views() {
    return Stream.of(
        rule("11 views", r -> arr(r, "views").putAll(many(9, i -> json("{name: V" + i + "}"))),
            List.of(MINING_VIEW_VALIDATION_TOO_MANY_VIEWS), "views", 10),
        rule("a name twice, in another case", r -> arr(r, "views").put(json("{name: EUROPE}")),
            List.of(MINING_VIEW_VALIDATION_DUPLICATE_VIEW_NAMES), "europe"),
        rule("a name of 256 characters", r -> obj(r, "views", 1).put("name", "n".repeat(256)),
            List.of(MINING_VIEW_VALIDATION_NAME_SIZE_LIMIT_EXCEEDED), "views", 255),
        rule("the default view's name", r -> obj(r, "views", 1).put("name", "all CASES"),
            List.of(MINING_VIEW_VALIDATION_RESERVED_VIEW_NAME), "views", "All Cases"),
        rule("16 attribute filters", r -> obj(r, "views", 0).put("attributeFilters",
            many(16, i -> json("{attributeName: region, attributeValues: [EU" + i + "]}"))),
            List.of(MINING_VIEW_VALIDATION_ATTRIBUTE_FILTER_LIMIT_EXCEEDED), "views", "Europe", 15));
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource
  void kpis(String rule, Consumer<JSONObject> change, List<ErrorCode> codes, List<Object> params) {
    check(context, change, codes, params);
  }

  static Stream<Arguments> kpis() {
    // An SLA KPI type of 2 days, used to add an activity SLA.
    String sla = "{duration: 2, unitOption: DAYS, displayType: NUMBER}";
    // A sequence field whose activities do not follow each other directly.
    String notDirect = "{fromActivityName: A, toActivityName: B, isDirectFollower: false}";
    return Stream.of(
        rule("11 in a view", r -> arr(r, "views", 0, "kpis").putAll(many(9, i -> kpi("K" + i, COUNT, "{activityName: A}"))),
            List.of(MINING_KPI_VALIDATION_TOO_MANY_KPIS), "kpis", 11, 10),
        rule("a name twice in a view, in another case; once in another view", r -> arr(r, "views", 0, "kpis")
            .put(kpi("CANCELLED ORDERS", COUNT, "{activityName: A}")).put(kpi("Approval time", COUNT, "{activityName: A}")),
            List.of(MINING_KPI_VALIDATION_DUPLICATE_NAME), "CANCELLED ORDERS"),
        rule("activity SLA and duration without an END", r -> {
          // Removing the END mapping leaves the event record with only START, so duration-based
          // KPIs lack a second timestamp.
          arr(r, EVENT, "fieldOverrides").remove(3);
          arr(r, "views", 0, "kpis").put(kpi("Approved in time", sla, "{activityName: Approve Order}"));
        }, nCopies(2, MINING_KPI_VALIDATION_REQUIRES_DUAL_TIMESTAMPS), "Approved in time", "END"),
        rule("sequences not direct followers", r -> {
          // Four KPIs use non-direct sequences but only three errors are expected, so one of these
          // KPI type and option pairs accepts a non-direct sequence. The first error names the
          // recipe's SLA KPI.
          kpi(r, 0, 0).getJSONObject("kpiField").put("isDirectFollower", false);
          arr(r, "views", 1, "kpis").put(kpi("D", "{durationUnitOption: AUTOMATIC, durationMeasureOption: SUM}", notDirect))
              .put(kpi("C", "{countOption: CASES_WITH_THIS_SEQUENCE, displayType: NUMBER}", notDirect))
              .put(kpi("S", "{countOption: SEQUENCE_OCCURRENCES, displayType: NUMBER}", notDirect));
        }, nCopies(3, MINING_KPI_VALIDATION_IS_DIRECT_FOLLOWER), "Shipped within 5 days",
            CountOptionEnum.CASES_WITH_THIS_SEQUENCE, "isDirectFollower", "countOption"),
        rule("SLA and duration on attributes", r -> {
          // Points the SLA KPI and the second view's duration KPI at categorical attributes, one
          // error each.
          kpi(r, 0, 0).put("kpiField", json("{categoryName: region}"));
          kpi(r, 1, 0).put("kpiField", json("{categoryName: Customer Segment}"));
        }, nCopies(2, MINING_KPI_VALIDATION_CATEGORICAL_ATTRIBUTE), "Shipped within 5 days", "region"),
        rule("cases with a sequence, counted on an activity", r -> kpi(r, 0, 1).getJSONObject("kpiType")
            .put("countOption", "CASES_WITH_THIS_SEQUENCE"),
            List.of(MINING_RECIPE_VALIDATION_COUNT_KPI_OPTION_CASES_WITH_SEQUENCE),
            "Cancelled orders", CountOptionEnum.CASES_WITH_THIS_SEQUENCE, "countOption"),
        rule("cases with an activity, counted on a sequence", r -> kpi(r, 0, 1)
            .put("kpiField", json("{fromActivityName: A, toActivityName: B}")),
            List.of(MINING_RECIPE_VALIDATION_COUNT_KPI_OPTION_CASES_WITH_ACTIVITY),
            "Cancelled orders", CountOptionEnum.CASES_WITH_THIS_ACTIVITY, "countOption"),
        rule("a count of an attribute without its value", r -> kpi(r, 0, 1).put("kpiField", json("{categoryName: region}")),
            List.of(MINING_KPI_VALIDATION_COUNT_KPI_ATTRIBUTE_VALUE), "Cancelled orders"),
        rule("an aggregation of an attribute value", r -> kpi(r, 1, 1).getJSONObject("kpiField").put("valueName", "100"),
            List.of(MINING_KPI_VALIDATION_COUNT_AGGREGATION_ATTRIBUTE_VALUE), "Order value"),
        rule("a duration without a field, not summed", r -> kpi(r, 1, 0).remove("kpiField"),
            List.of(MINING_KPI_VALIDATION_DURATION_KPI_DURATION_MEASURE), "Approval time", DurationMeasureOptionEnum.SUM),
        rule("an SLA under 1", r -> kpi(r, 0, 0).getJSONObject("kpiType").put("duration", 0.5),
            List.of(MINING_KPI_VALIDATION_SLA_KPI_DURATION), 0.5),
        rule("thresholds on every type with their toggles off", r -> Stream.of(kpi(r, 0, 0), kpi(r, 0, 1), kpi(r, 1, 0),
            kpi(r, 1, 1), obj(r, "kpisForAllCasesView", 0)).forEach(kpi -> kpi.put("kpiThresholdConfig", thresholds(1))),
            nCopies(5, MINING_RECIPE_VALIDATION_KPI_DOES_NOT_SUPPORT_THRESHOLD), "Shipments"),
        rule("a default aggregation with its toggle off", r -> obj(r, "kpisForAllCasesView", 0)
            .put("defaultAggregation", "WEEKS"),
            List.of(MINING_RECIPE_VALIDATION_ALERT_FREQUENCY_FT_OFF), "Shipments"));
  }

  /**
   * The pipe delimiter is needed because the KPI type text contains commas, which the default CSV
   * delimiter would split.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "ae.actionable-alerts.duration-kpi-thresholds | {durationUnitOption: AUTOMATIC, durationMeasureOption: SUM}",
      "ae.actionable-alerts.count-kpi-thresholds | " + COUNT})
  void aThresholdToggleAllowsOneThreshold(String toggle, String kpiType) throws Exception {
    // Drives KpiValidator directly with only the given toggle on, without building a recipe.
    ValidationReport report = new ValidationReport();
    // START and END are passed as the available mappings so no timestamp rule can fire; the field
    // is null, so the KPIs carry no kpiField.
    new KpiValidator(togglesOn(toggle)).validateKpisForProcess(List.of(
        Kpi.fromJson(kpi("One", kpiType, null).put("kpiThresholdConfig", thresholds(1)).toString()),
        Kpi.fromJson(kpi("Two", kpiType, null).put("kpiThresholdConfig", thresholds(2)).toString())),
        List.of(MapToEnum.START, MapToEnum.END), report);

    // With the toggle on, one threshold passes and only the KPI with two is reported, by name.
    assertEquals(List.of(MINING_RECIPE_VALIDATION_KPI_MULTIPLE_THRESHOLDS), errorCodes(report));
    assertEquals(List.of("Two"), report.getErrors().findFirst().get().getParameters());
  }

  @Test
  void usersAndGroupsNeedTheCommunityEdition() {
    // The default context is not a community edition, so each user or group list set gives one
    // error, naming its key in recipe order.
    JSONObject recipe = recipe().put("processViewerUsernames", new JSONArray("[viewer.one]"))
        .put("processAnalystGroupUuids", new JSONArray("[g-analysts]"));
    ValidationReport report = validator(context).validateRecipeJson(recipe.toString());

    assertEquals(List.of(MINING_RECIPE_VALIDATION_NOT_COMMUNITY_EDITION, MINING_RECIPE_VALIDATION_NOT_COMMUNITY_EDITION),
        errorCodes(report));
    assertEquals(List.of(List.of("processViewerUsernames"), List.of("processAnalystGroupUuids")),
        report.getErrors().map(RecipeError::getParameters).toList());
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource
  void usersAndGroups(String rule, Consumer<JSONObject> change, List<ErrorCode> codes, List<Object> params) {
    check(communityContext, change, codes, params);
  }

  /**
   * These cases run on the community context, whose extra users and groups are registered in
   * start().
   */
  static Stream<Arguments> usersAndGroups() {
    return Stream.of(
        rule("10 of each, known and apart", r -> r.put("processAnalystUsernames", many(10, i -> "u" + i))
            .put("processViewerUsernames", new JSONArray("[viewer.one]"))
            .put("processAnalystGroupUuids", many(10, i -> "g" + i))
            .put("processViewerGroupUuids", new JSONArray("[g-viewers]")),
            List.of()),
        rule("11 users", r -> r.put("processViewerUsernames", many(11, i -> "u" + i)),
            List.of(MINING_RECIPE_VALIDATION_TOO_MANY_USERS), "processViewerUsernames", 11, 10),
        rule("a user twice", r -> r.put("processAnalystUsernames", new JSONArray("[analyst.one, analyst.one]")),
            List.of(MINING_RECIPE_VALIDATION_DUPLICATE_USERS), "processAnalystUsernames"),
        rule("an unknown user", r -> r.put("processAnalystUsernames", new JSONArray("[analyst.one, nobody]")),
            List.of(MINING_RECIPE_VALIDATION_USERS_DOES_NOT_EXIST), "processAnalystUsernames", "nobody"),
        rule("a user both viewer and analyst", r -> r.put("processAnalystUsernames", new JSONArray("[analyst.one]"))
            .put("processViewerUsernames", new JSONArray("[viewer.one, analyst.one]")),
            List.of(MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP),
            "processViewerUsernames", "processAnalystUsernames"),
        rule("11 groups", r -> r.put("processAnalystGroupUuids", many(11, i -> "g" + i)),
            List.of(MINING_RECIPE_VALIDATION_TOO_MANY_GROUPS), "processAnalystGroupUuids", 11, 10),
        rule("a group twice", r -> r.put("processViewerGroupUuids", new JSONArray("[g-viewers, g-viewers]")),
            List.of(MINING_RECIPE_VALIDATION_DUPLICATE_GROUPS), "processViewerGroupUuids"),
        rule("an unknown group", r -> r.put("processViewerGroupUuids", new JSONArray("[g-viewers, g-nobody]")),
            List.of(MINING_RECIPE_VALIDATION_GROUPS_DOES_NOT_EXIST), "processViewerGroupUuids", "g-nobody"),
        rule("a group both viewer and analyst", r -> r.put("processAnalystGroupUuids", new JSONArray("[g-analysts]"))
            .put("processViewerGroupUuids", new JSONArray("[g-analysts]")),
            List.of(MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP_GROUPS),
            "processViewerGroupUuids", "processAnalystGroupUuids"));
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource
  void recordTypes(String rule, Consumer<JSONObject> change, List<ErrorCode> codes, List<Object> params) {
    check(context, change, codes, params);
  }

  static Stream<Arguments> recordTypes() {
    return Stream.of(
        rule("an unknown record type", r -> related(r).put("uuid", "rt-gone"),
            List.of(MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE), "rt-gone"),
        rule("an override of an unknown field", r -> obj(related(r), "fieldOverrides", 0)
            .put("fieldUuid", "f-gone"), List.of(MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_FIELD), "f-gone"),
        rule("an unknown field excluded", r -> arr(r, EVENT, "excludedFieldUuids").put("f-gone"),
            List.of(MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_FIELD), "f-gone"),
        rule("an unknown relationship", r -> obj(r, CASE, "relationships", 0).put("relationshipUuid", "rel-gone"),
            List.of(MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_RELATIONSHIP), "rel-gone"),
        rule("101 fields excluded", r -> obj(r, EVENT).put("excludedFieldUuids", many(101, i -> "f-event-id")),
            List.of(MINING_RECIPE_VALIDATION_TOO_MANY_EXCLUDED_FIELD_UUIDS,
                MINING_RECIPE_VALIDATION_DUPLICATE_EXCLUDED_FIELD_UUID), 101, 100),
        rule("a field excluded twice", r -> arr(r, EVENT, "excludedFieldUuids").put("f-event-id"),
            List.of(MINING_RECIPE_VALIDATION_DUPLICATE_EXCLUDED_FIELD_UUID), "f-event-id"),
        rule("an overridden field excluded", r -> arr(r, EVENT, "excludedFieldUuids").put("f-event-user"),
            List.of(MINING_RECIPE_VALIDATION_FIELD_OVERRIDE_OVERLAPS_EXCLUDED_FIELD_UUIDS), "f-event-user"),
        rule("the case id on a field the case-to-event relationship does not join", r -> obj(r, CASE, "fieldOverrides", 0)
            .put("fieldUuid", "f-order-region"), List.of(MINING_RECIPE_VALIDATION_INVALID_CASE_TO_EVENT_RELATIONSHIP),
            "rt-order", "rt-order-event", MapToEnum.CASE_ID),
        rule("the case-to-event relationship as a related record", r -> arr(r, CASE, "relationships")
            .put(json("{relationshipUuid: rel-order-events, recordType: {uuid: rt-order-event}}")),
            List.of(MINING_RECIPE_VALIDATION_INVALID_RECORD_TYPE_RELATIONSHIP), "rel-order-events"));
  }

  @ParameterizedTest(name = "{0}")
  @MethodSource
  void execDashboard(String rule, Consumer<JSONObject> change, List<ErrorCode> codes, List<Object> params) {
    check(context, change, codes, params);
  }

  static Stream<Arguments> execDashboard() {
    // The dashboard holds three activity configs, so 48 more make 51 against the limit of 50.
    return Stream.of(
        rule("51 activities", r -> arr(r, DASHBOARD, "activityDataCfgs")
            .putAll(many(48, i -> json("{activityName: A" + i + "}"))),
            List.of(MINING_EXEC_DASHBOARD_CFG_VALIDATION_TOO_MANY_ACTIVITY_DATA_CFGS), DASHBOARD, 51, 50),
        rule("an activity twice", r -> arr(r, DASHBOARD, "activityDataCfgs").put(json("{activityName: Ship Order}")),
            List.of(MINING_EXEC_DASHBOARD_CFG_VALIDATION_DUPLICATE_ACTIVITY_NAME), DASHBOARD, "Ship Order"),
        rule("a negative cost", r -> activity(r, 1).put("cost", -0.01),
            List.of(MINING_EXEC_DASHBOARD_CFG_VALIDATION_NEGATIVE_COSTS), DASHBOARD, "Approve Order"),
        rule("specific activities without an expected sequence", r -> activity(r, 1)
            .put("specificActivities", new JSONArray("[Ship Order]")),
            List.of(MINING_EXEC_DASHBOARD_CFG_VALIDATION_SPECIFIC_ACTIVITIES_DEFINED_FOR_MISSING_EXPECTED_SEQUENCE),
            DASHBOARD, "Approve Order", ExpectedSequenceEnum.ONLY_SPECIFIC_ACTIVITIES_SHOULD_FOLLOW),
        rule("specific activities for another expected sequence", r -> activity(r, 2)
            .put("specificActivities", new JSONArray("[Create Order]")),
            List.of(MINING_EXEC_DASHBOARD_CFG_VALIDATION_SPECIFIC_ACTIVITIES_DEFINED_FOR_INVALID_EXPECTED_SEQUENCE),
            DASHBOARD, "Ship Order", "NO_ACTIVITY_SHOULD_FOLLOW", List.of("Create Order")));
  }

  /**
   * Builds a fresh recipe for each call, so no case sees another's changes, then spreads the
   * parameter list into varargs.
   */
  private static void check(AnnotationConfigApplicationContext context, Consumer<JSONObject> change, List<ErrorCode> codes,
                            List<Object> params) {
    JSONObject recipe = recipe();
    change.accept(recipe);
    check(context, recipe, codes, params.toArray());
  }

  private static void check(AnnotationConfigApplicationContext context, JSONObject recipe, List<ErrorCode> codes,
                            Object... params) {
    ValidationReport report = validator(context).validateRecipeJson(recipe.toString());

    // Codes are compared as a list, so both order and repeated codes must match.
    assertEquals(codes, errorCodes(report));
    // A validated recipe is present only when no errors are reported, and vice versa.
    assertEquals(codes.isEmpty(), report.getMiningRecipe().isPresent());
    // Only the first error's parameters are checked, and only when some are given; the all-valid
    // case gives none.
    if (params.length > 0) {
      assertEquals(List.of(params), report.getErrors().findFirst().get().getParameters());
    }
  }

  private static MiningRecipeValidator validator(AnnotationConfigApplicationContext context) {
    return context.getBean(MiningRecipeValidator.class);
  }

  /**
   * Wraps the parameters in one List so each factory case fits the four-argument test signature.
   * List.of rejects null elements, so no parameter may be null.
   */
  private static Arguments rule(String name, Consumer<JSONObject> change, List<ErrorCode> codes, Object... params) {
    return Arguments.of(name, change, codes, List.of(params));
  }

  /**
   * Walks a path of steps. Integer steps index into arrays and all other steps are cast to String
   * keys, so get(r, "views", 0, "kpis", 1) is the second KPI of the first view. A step of the
   * wrong kind throws ClassCastException, and org.json's get throws JSONException for a missing
   * key or index.
   */
  private static Object get(JSONObject json, Object... path) {
    Object node = json;
    for (Object step : path) {
      node = step instanceof Integer i ? ((JSONArray) node).get(i) : ((JSONObject) node).get((String) step);
    }
    return node;
  }

  private static JSONObject obj(JSONObject json, Object... path) {
    return (JSONObject) get(json, path);
  }

  private static JSONArray arr(JSONObject json, Object... path) {
    return (JSONArray) get(json, path);
  }

  /**
   * The record type of the case record's first relationship.
   */
  private static JSONObject related(JSONObject recipe) {
    return obj(recipe, CASE, "relationships", 0, "recordType");
  }

  /**
   * KPI number index of view number view.
   */
  private static JSONObject kpi(JSONObject recipe, int view, int index) {
    return obj(recipe, "views", view, "kpis", index);
  }

  /**
   * Activity config number index in the executive dashboard.
   */
  private static JSONObject activity(JSONObject recipe, int index) {
    return obj(recipe, DASHBOARD, "activityDataCfgs", index);
  }

  /**
   * Builds a named KPI from type and field JSON, leaving out kpiField when field is null.
   */
  private static JSONObject kpi(String name, String type, String field) {
    JSONObject kpi = new JSONObject().put("kpiName", name).put("kpiType", json(type));
    return field == null ? kpi : kpi.put("kpiField", json(field));
  }

  private static JSONObject mapTo(String fieldUuid, String mapTo) {
    return new JSONObject().put("fieldUuid", fieldUuid).put("mapTo", mapTo);
  }

  /**
   * Thresholds T0..T(count-1), each valued by its index, so thresholds(2) gives T0 at 0 and T1 at
   * 1.
   */
  private static JSONArray thresholds(int count) {
    return many(count, i -> json("{name: T" + i + ", thresholdValue: " + i + "}"));
  }

  /**
   * Collects item(0) up to item(count - 1) into a JSONArray; a count of 0 gives an empty array.
   */
  private static JSONArray many(int count, IntFunction<Object> item) {
    return new JSONArray(IntStream.range(0, count).mapToObj(item).toList());
  }

  /**
   * org.json parses this unquoted shorthand leniently, which keeps the test fragments short.
   */
  private static JSONObject json(String json) {
    return new JSONObject(json);
  }
}
