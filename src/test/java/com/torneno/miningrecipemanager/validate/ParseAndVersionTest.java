/*
 * Checks that recipe parsing turns JSON library failures into one recipe error each, and that the
 * validator enforces which KPI properties each recipe version allows and which versions it
 * accepts. One Spring context is built before all tests and closed after them, and every test
 * looks up its beans there. Each case edits a recipe() in place through the helpers below and
 * passes it on as text.
 */
package com.torneno.miningrecipemanager.validate;

import static com.torneno.miningrecipemanager.TestPlatform.context;
import static com.torneno.miningrecipemanager.TestPlatform.errorCodes;
import static com.torneno.miningrecipemanager.TestPlatform.recipe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ParseAndVersionTest {
  private static AnnotationConfigApplicationContext context;

  @BeforeAll
  static void buildContext() {
    context = context();
  }

  @AfterAll
  static void closeContext() {
    context.close();
  }

  /**
   * Each case gives the recipe text, its one expected error code and that error's parameters.
   * Depending on the case, the parameter is the offending key ("processName") or the bad value
   * ("DECADES", "ten"), or there is none, as for "1.2.3" and the truncated JSON.
   */
  static Stream<Arguments> libraryErrors() {
    return Stream.of(
        Arguments.of(recipe().put("processName", new JSONObject()).toString(),
            ErrorCode.MINING_RECIPE_VALIDATION_NOT_A_JSON_PRIMITIVE, List.of("processName")),
        Arguments.of(recipe().put("processViewerUsernames", "viewer.one").toString(),
            ErrorCode.MINING_RECIPE_VALIDATION_NOT_A_JSON_ARRAY, List.of("processViewerUsernames")),
        Arguments.of(change(recipe(), r -> firstKpi(r).getJSONObject("kpiType").put("unitOption", "DECADES")),
            ErrorCode.MINING_RECIPE_VALIDATION_UNRECOGNIZED_ENUM_VALUE, List.of("DECADES")),
        Arguments.of(change(recipe(), r -> firstActivityDataCfg(r).put("cost", "ten")),
            ErrorCode.MINING_RECIPE_VALIDATION_NUMBER_FORMAT_PROBLEM, List.of("ten")),
        Arguments.of(change(recipe(), r -> firstActivityDataCfg(r).put("cost", "1.2.3")),
            ErrorCode.MINING_RECIPE_VALIDATION_DECIMAL_MULTIPLE_POINTS, List.of()),
        Arguments.of("{\"version\": 2,", ErrorCode.MINING_RECIPE_VALIDATION_JSON_SYNTAX_PROBLEM, List.of()),
        Arguments.of(recipe().put("views", "Europe").toString(), ErrorCode.MINING_RECIPE_VALIDATION_GENERIC_PROBLEM, List.of()));
  }

  @ParameterizedTest
  @MethodSource("libraryErrors")
  void libraryErrorsBecomeRecipeErrors(String recipeJson, ErrorCode errorCode, List<Object> parameters) {
    ValidationReport report = new ValidationReport();

    // A failed parse gives an empty result and records the error in the report; it does not throw.
    assertTrue(context.getBean(ParseJsonRecipeUtil.class).parseRecipe(recipeJson, report).isEmpty());
    // If nothing was recorded, get() throws NoSuchElementException and the test fails.
    RecipeError error = report.getErrors().findFirst().get();
    // Comparing whole lists also requires that exactly one error was reported.
    assertEquals(List.of(errorCode), errorCodes(report));
    assertEquals(parameters, error.getParameters());
    // The library's exception has to be kept as the error's root cause.
    assertTrue(error.getRootCause().isPresent());
  }

  /**
   * The edits expect different codes. A top-level "kpis" array or a view KPI with "kpiViewData"
   * breaks the version-2 rules and names that key. Version 1 with kpisForAllCasesView set to JSON
   * null gives the KPIs-under-views code. Version 1 with the view KPIs removed names
   * kpisForAllCasesView.
   */
  static Stream<Arguments> versionRules() {
    JSONObject kpi = firstKpi(recipe());
    return Stream.of(
        Arguments.of(recipe().put("kpis", new JSONArray().put(kpi)),
            ErrorCode.MINING_RECIPE_VALIDATION_VERSION_2_VIOLATION, List.of("kpis")),
        Arguments.of(change(recipe(), r -> firstKpi(r).put("kpiViewData", new JSONArray().put(new JSONObject().put("viewName", "Europe")))),
            ErrorCode.MINING_RECIPE_VALIDATION_VERSION_2_VIOLATION, List.of("kpiViewData")),
        Arguments.of(recipe().put("version", 1).put("kpisForAllCasesView", JSONObject.NULL),
            ErrorCode.MINING_RECIPE_VALIDATION_VERSION_1_KPIS_UNDER_VIEWS_VIOLATION, List.of()),
        Arguments.of(withoutViewKpis(recipe().put("version", 1)),
            ErrorCode.MINING_RECIPE_VERSION_1_INVALID_PROPERTY_VIOLATION, List.of("kpisForAllCasesView")));
  }

  @ParameterizedTest
  @MethodSource("versionRules")
  void eachVersionAllowsItsOwnKpiProperties(Object recipe, ErrorCode errorCode, List<Object> parameters) {
    // The recipe arrives as Object, so toString turns the JSONObject into the text the validator
    // takes.
    ValidationReport report = context.getBean(MiningRecipeValidator.class).validateRecipeVersion(recipe.toString());

    assertEquals(List.of(errorCode), errorCodes(report));
    assertEquals(parameters, report.getErrors().findFirst().get().getParameters());
  }

  @Test
  void onlyVersions1And2AreAccepted() {
    ValidationReport report = context.getBean(MiningRecipeValidator.class).validateRecipeJson(recipe().put("version", 3).toString());

    assertEquals(List.of(ErrorCode.MINING_RECIPE_VALIDATION_BAD_VERSION), errorCodes(report));
    // The parameters are the rejected version followed by the accepted ones, 3 then [1, 2].
    assertEquals(List.of(3, List.of(1, 2)), report.getErrors().findFirst().get().getParameters());
  }

  /**
   * Reads views[0].kpis[0]; org.json's getters throw JSONException if a step is missing, so a case
   * fails at setup rather than testing the wrong thing.
   */
  static JSONObject firstKpi(JSONObject recipe) {
    return recipe.getJSONArray("views").getJSONObject(0).getJSONArray("kpis").getJSONObject(0);
  }

  private static JSONObject firstActivityDataCfg(JSONObject recipe) {
    return recipe.getJSONObject("execDashboardCfg").getJSONArray("activityDataCfgs").getJSONObject(0);
  }

  private static JSONObject withoutViewKpis(JSONObject recipe) {
    // Changes the recipe in place; org.json's remove does nothing on a view without "kpis".
    recipe.getJSONArray("views").forEach(view -> ((JSONObject) view).remove("kpis"));
    return recipe;
  }

  private static String change(JSONObject recipe, UnaryOperator<JSONObject> change) {
    // The operator's return value is discarded, so only its in-place edits count. For example, put
    // on kpiType returns kpiType, not the recipe, and its changes still show up in
    // recipe.toString().
    change.apply(recipe);
    return recipe.toString();
  }
}
