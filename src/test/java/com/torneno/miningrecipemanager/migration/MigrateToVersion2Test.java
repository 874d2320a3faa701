/*
 * Drives the version 2 migration on version 1 recipes derived by TestPlatform and parses its
 * output back into the model. The cases cover a KPI listed for an unknown view, two views with the
 * same name, and a recipe with no views at all. Each run shares the report passed in, so the
 * migration's own errors can be read.
 */
package com.torneno.miningrecipemanager.migration;

import static com.torneno.miningrecipemanager.TestPlatform.context;
import static com.torneno.miningrecipemanager.TestPlatform.errorCodes;
import static com.torneno.miningrecipemanager.TestPlatform.version1Recipe;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.validate.ValidationReport;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MigrateToVersion2Test {

  @Test
  void aKpiForAnUnknownViewIsReported() throws Exception {
    ValidationReport report = new ValidationReport();
    // Europe exists in the recipe, Asia does not.
    MiningRecipe migrated = migrate(version1Recipe("Europe", "Asia"), report);

    assertEquals(List.of(ErrorCode.MINING_KPI_VALIDATION_NONEXISTING_VIEW_NAMES), errorCodes(report));
    // The parameters are the KPI's name and the unknown view's name; the KPI is still attached to
    // the known view.
    assertEquals(List.of("Shipped within 5 days", "Asia"), report.getErrors().findFirst().get().getParameters());
    assertEquals(1, migrated.getViews().get(0).getKpis().size());
  }

  /** Two views of one name reach validation, which reports them; the KPIs go to the first. */
  @Test
  void viewsOfTheSameNameLeaveTheKpisToTheFirst() throws Exception {
    JSONObject recipe = version1Recipe("Europe");
    // The second view is renamed to Europe, so two views now share the name the KPI is listed for.
    recipe.getJSONArray("views").getJSONObject(1).put("name", "Europe");
    ValidationReport report = new ValidationReport();
    MiningRecipe migrated = migrate(recipe, report);

    // Migration itself reports nothing here; the duplicate name is left for validation to report.
    assertEquals(List.of(), errorCodes(report));
    assertEquals(1, migrated.getViews().get(0).getKpis().size());
    assertEquals(null, migrated.getViews().get(1).getKpis());
  }

  @Test
  void aRecipeWithoutViewsStillMovesItsKpisToTheAllCasesView() throws Exception {
    JSONObject recipe = version1Recipe("ALL_CASES");
    // With the views gone, only the ALL_CASES entry can take the KPI.
    recipe.remove("views");
    ValidationReport report = new ValidationReport();
    MiningRecipe migrated = migrate(recipe, report);

    assertEquals(List.of(), errorCodes(report));
    assertEquals(null, migrated.getKpis());
    assertEquals("Shipped within 5 days", migrated.getKpisForAllCasesView().get(0).getKpiName());
  }

  private static MiningRecipe migrate(JSONObject recipe, ValidationReport report) throws Exception {
    // The context lives only for this call; the parsed model it returns no longer depends on it.
    try (AnnotationConfigApplicationContext context = context()) {
      return MiningRecipe.fromJson(context.getBean(MigrateToVersion2.class).getMigratedMiningRecipe(recipe.toString(), report));
    }
  }
}
