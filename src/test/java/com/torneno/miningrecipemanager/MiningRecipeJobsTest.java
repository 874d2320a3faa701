/*
 * Checks each job of the recipe module end to end, each test building a fresh Spring context from
 * the shared platform and recipe fixtures in TestPlatform. With the default platform the host, the
 * reaction and the manager all refuse on the licence with MINING_RECIPE_FEATURE_DISABLED. Parsing,
 * migration and validation are driven through their own beans. One test chains version check,
 * migration, validation, provisioning and the initial sync in the manager's order to show what the
 * licence normally guards. The contexts are closed by try-with-resources so that no beans outlive
 * a test.
 */
package com.torneno.miningrecipemanager;

import static com.torneno.miningrecipemanager.TestPlatform.context;
import static com.torneno.miningrecipemanager.TestPlatform.errorCodes;
import static com.torneno.miningrecipemanager.TestPlatform.recipe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.host.ReactionHost;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.manager.MiningRecipeManager;
import com.torneno.miningrecipemanager.manager.RecipeReport;
import com.torneno.miningrecipemanager.migration.MigrateToVersion2;
import com.torneno.miningrecipemanager.provision.MiningRecipeProvisioner;
import com.torneno.miningrecipemanager.provision.ProvisioningReport;
import com.torneno.miningrecipemanager.utils.SyncScheduleUtils;
import com.torneno.miningrecipemanager.validate.MiningRecipeValidator;
import com.torneno.miningrecipemanager.validate.ParseJsonRecipeUtil;
import com.torneno.miningrecipemanager.validate.ValidationReport;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** One test a job, through the module's Spring context on the platform's stand-ins. */
class MiningRecipeJobsTest {
  /**
   * The single error code a licence refusal produces; compared with whole error lists, so any
   * extra error fails the test.
   */
  private static final List<ErrorCode> FEATURE_DISABLED = List.of(ErrorCode.MINING_RECIPE_FEATURE_DISABLED);

  @Test
  void theHostCallsTheReactionOnARecipeFile() throws Exception {
    // Kept so the real standard output can be restored in the finally block even when the host
    // throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The property names a temporary copy of the platform for this run. The finally block clears
    // it rather than restoring an earlier value.
    System.setProperty("platform.file", TestPlatform.write(TestPlatform.platform()).toString());
    try {
      System.setOut(new PrintStream(printed, true));
      // The only argument is the path of a written recipe file; whatever the host prints while
      // running is captured in the buffer.
      ReactionHost.main(new String[] {TestPlatform.write(recipe()).toString()});
    } finally {
      System.setOut(out);
      System.clearProperty("platform.file");
    }
    // The whole captured output is passed as the failure message, so a mismatch shows what the
    // host actually printed.
    assertTrue(printed.toString().contains(
        "errorReason=UNAUTHORIZED, visibleResultsMap={errorOccurred=true, errorCodes=[MINING_RECIPE_FEATURE_DISABLED]"),
        printed.toString());
  }

  @Test
  void theReactionAnswersTheResultMap() {
    try (AnnotationConfigApplicationContext context = context()) {
      ReactionFunction reaction = context.getBean(ReactionFunction.class);
      // The reaction takes the recipe as a single string value and answers a dictionary whose
      // visibleResultsMap holds the error flag, codes and messages.
      ImmutableDictionary result = (ImmutableDictionary) reaction.activate(
          new Value[] {Type.STRING.valueOf(recipe().toString())}).getValue();
      ImmutableDictionary visible = (ImmutableDictionary) result.get("visibleResultsMap").getValue();

      assertEquals("provisionMiningRecipeObjects", reaction.getKey());
      // With the default platform the reaction gets past its guards and the manager refuses on the
      // licence, which maps to UNAUTHORIZED.
      assertEquals("UNAUTHORIZED", result.get("errorReason").toString());
      assertEquals(Value.TRUE, visible.get("errorOccurred"));
      assertEquals("[MINING_RECIPE_FEATURE_DISABLED]", visible.get("errorCodes").toString());
      assertEquals("[Provisioning from mining recipes is not enabled on this site.]", visible.get("errorMessages").toString());
    }
  }

  @Test
  void theManagerRefusesWithoutTheLicence() {
    try (AnnotationConfigApplicationContext context = context()) {
      // The manager takes the raw recipe JSON, not a parsed model.
      RecipeReport report = context.getBean(MiningRecipeManager.class).createMiningProcessEntities(recipe().toString());

      assertFalse(report.isSuccess());
      assertEquals(FEATURE_DISABLED, report.getErrors().map(RecipeError::getErrorCode).toList());
      // The refusal comes before any step runs, so the report carries no provisioning report at
      // all.
      assertTrue(report.getProvisioningReport().isEmpty());
    }
  }

  @Test
  void parsingARecipeMapsTheLibraryErrors() {
    try (AnnotationConfigApplicationContext context = context()) {
      JSONObject recipe = recipe();
      // Dropping a required property makes the parser return an empty result and record one error
      // whose only parameter is the missing property's name.
      recipe.remove("processName");
      ValidationReport report = new ValidationReport();

      assertTrue(context.getBean(ParseJsonRecipeUtil.class).parseRecipe(recipe.toString(), report).isEmpty());
      assertEquals(List.of(ErrorCode.MINING_RECIPE_VALIDATION_MISSING_REQUIRED_FIELD), errorCodes(report));
      assertEquals(List.of("processName"), report.getErrors().findFirst().get().getParameters());
    }
  }

  @Test
  void migrationMovesVersion1KpisIntoTheirViews() throws Exception {
    // A version 1 recipe whose first KPI is listed for the Europe view and for the all-cases view.
    JSONObject recipe = TestPlatform.version1Recipe("Europe", "ALL_CASES");
    // Worked example of the pinning rule: the KPI itself is unpinned, but its Europe entry in
    // kpiViewData is pinned.
    JSONObject kpi = recipe.getJSONArray("kpis").getJSONObject(0).put("isPinned", false);
    kpi.getJSONArray("kpiViewData").getJSONObject(0).put("isPinned", true);
    try (AnnotationConfigApplicationContext context = context()) {
      // The version check fills the report that migration then reads and adds to.
      ValidationReport report = context.getBean(MiningRecipeValidator.class).validateRecipeVersion(recipe.toString());
      MiningRecipe migrated = MiningRecipe.fromJson(
          context.getBean(MigrateToVersion2.class).getMigratedMiningRecipe(recipe.toString(), report));

      assertFalse(report.hasErrors());
      // After migration the top-level KPI list is gone; the Europe copy takes its entry's isPinned
      // (true) and drops kpiViewData, while the all-cases copy, whose entry has no isPinned, keeps
      // the KPI's own false.
      assertEquals(null, migrated.getKpis());
      assertEquals(true, migrated.getViews().get(0).getKpis().get(0).getIsPinned());
      assertEquals(null, migrated.getViews().get(0).getKpis().get(0).getKpiViewData());
      assertEquals(false, migrated.getKpisForAllCasesView().get(0).getIsPinned());
    }
  }

  @Test
  void aValidRecipePassesValidation() {
    try (AnnotationConfigApplicationContext context = context()) {
      ValidationReport report = context.getBean(MiningRecipeValidator.class).validateRecipeJson(recipe().toString());

      // Comparing with an empty list shows any unexpected codes in the failure message, unlike a
      // bare hasErrors check.
      assertEquals(List.of(), errorCodes(report));
      assertEquals("Test Process", report.getMiningRecipe().get().getProcessName());
    }
  }

  /** The steps behind the licence, in the manager's order, through their own beans. */
  @Test
  void theStepsBehindTheLicenceProvisionTheRecipeAndStartTheInitialSync() throws Exception {
    try (AnnotationConfigApplicationContext context = context()) {
      MiningRecipeValidator validator = context.getBean(MiningRecipeValidator.class);
      // Version check first, then migration of the raw JSON, then full validation of the migrated
      // JSON; each step reads the previous one's output.
      ValidationReport versionReport = validator.validateRecipeVersion(recipe().toString());
      String migrated = context.getBean(MigrateToVersion2.class).getMigratedMiningRecipe(recipe().toString(), versionReport);
      ValidationReport validationReport = validator.validateRecipeJson(migrated);
      ProvisioningReport provisioning = context.getBean(MiningRecipeProvisioner.class)
          .provisionMiningProcessEntities(validationReport.getMiningRecipe().get());
      // The process id from the first provisioning step ties the initial load job to the
      // provisioned process.
      Long processId = provisioning.getProvisionProcessResult().getMiningProcessId().get();
      // The custom-field request built by the executive-dashboard step is handed to the load job,
      // which stores it on the process (checked for the activity_cost field below).
      context.getBean(MiningLoadJobService.class).startInitialMiningLoadJob(processId,
          SyncScheduleUtils.createDefaultSyncSchedule(true),
          provisioning.getProvisionExecDashboardResult().getCustomFieldRequestSerialized());

      MiningProcess process = context.getBean(MiningProcessService.class).getById(processId);
      assertFalse(versionReport.hasErrors() || validationReport.hasErrors());
      assertTrue(provisioning.isSuccess());
      assertEquals("Test Process", process.getName());
      // Sorted because the map's key order is not fixed; the two keys are the root record type and
      // the event record type.
      assertEquals(List.of("rt-order", "rt-order-event"), process.getFieldsByRecordTypeUuid().keySet().stream().sorted().toList());
      // Scopes 1 to 3 are read back by id and expected as the two view scopes in recipe order
      // followed by the all-cases scope.
      assertEquals(List.of("Europe", "Enterprise customers", "All Cases"), List.of(1L, 2L, 3L).stream()
          .map(id -> name(context.getBean(MiningScopeService.class), id)).toList());
      // Five KPI ids in total, from the views and the all-cases list together.
      assertEquals(5, provisioning.getProvisionKpisResult().getKpiIds().size());
      assertEquals(MiningScheduleFrequencyType.MONTHLY, process.getInitialLoadJobSchedule().getFrequency());
      assertTrue(process.getInitialLoadJobCustomFieldRequest().contains("\"fieldName\":\"com.torneno::activity_cost\""));
    }
  }

  @Test
  void theInitialSyncStartsWithTheDefaultSchedule() throws Exception {
    try (AnnotationConfigApplicationContext context = context()) {
      MiningLoadJobService loadJobService = context.getBean(MiningLoadJobService.class);
      // A bare process is created straight through the load-job service, without a recipe, so only
      // the default schedule is exercised.
      Long processId = loadJobService.createMiningProcess("P", null, "e", "rt-order-event", "c", "rt-order",
          null, "", "", List.of(), ImmutableDictionary.empty(), null, ImmutableDictionary.empty());
      loadJobService.startInitialMiningLoadJob(processId, SyncScheduleUtils.createDefaultSyncSchedule(false), null);

      JSONObject time = new JSONObject(context.getBean(MiningProcessService.class).getById(processId)
          .getInitialLoadJobSchedule().getScheduleTimeValue());
      // similar compares JSON content regardless of key order; the raw value is the failure
      // message.
      assertTrue(time.similar(new JSONObject("{hour: 3, minute: 0, meridiem: AM, timeZone: \"America/New_York\"}")), time.toString());
    }
  }

  @Test
  void everyErrorHasALocalisedMessage() {
    // The parameters fill the message in order: the property name, the count and the limit.
    RecipeError error = new RecipeError(ErrorCode.MINING_KPI_VALIDATION_TOO_MANY_KPIS, "views", 1200, 10);

    // The count is formatted by the locale: 1200 becomes 1,200 for the US and 1.200 for Germany,
    // while 10 is unchanged.
    assertEquals("The property \"views\" has 1,200 KPIs; at most 10 are allowed.", error.getLocalizedErrorMessage(Locale.US));
    assertEquals("The property \"views\" has 1.200 KPIs; at most 10 are allowed.", error.getLocalizedErrorMessage(Locale.GERMANY));
  }

  /**
   * Wraps checked exceptions from the scope lookup so that it can be used inside a stream lambda.
   */
  private static String name(MiningScopeService scopeService, Long id) {
    try {
      return scopeService.get(id).getName();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
