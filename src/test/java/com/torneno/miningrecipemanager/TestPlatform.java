/*
 * Loads the platform and recipe fixtures from the classpath, writes JSON to temporary files and
 * builds the module's Spring context against a given platform. Each fixture call parses afresh, so
 * tests can mutate what they get without affecting one another. Also derives a version 1 recipe
 * from the current one, builds feature toggles from a fixed key set and pulls error codes out of a
 * validation report.
 */
package com.torneno.miningrecipemanager;

import com.torneno.features.FeatureToggleClient;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.validate.ValidationReport;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The platform file and the recipe the tests start from, and the module's Spring context on a platform file. */
public final class TestPlatform {
  private TestPlatform() {}

  public static JSONObject platform() {
    // A new object on every call, so a caller's edits never reach other tests.
    return read("/platform.json");
  }

  public static JSONObject recipe() {
    return read("/recipe.json");
  }

  /** The recipe as version 1: its first KPI in the recipe's KPIs, for the views named, and no KPIs elsewhere. */
  public static JSONObject version1Recipe(String... viewNames) {
    // Version 1 layout: the first view's first KPI becomes the only recipe-level KPI, and the
    // per-view and all-cases KPI lists are removed.
    JSONObject recipe = recipe().put("version", 1);
    JSONObject kpi = recipe.getJSONArray("views").getJSONObject(0).getJSONArray("kpis").getJSONObject(0);
    // The KPI was already taken out above, so stripping every view's list does not lose it.
    recipe.getJSONArray("views").forEach(view -> ((JSONObject) view).remove("kpis"));
    recipe.remove("kpisForAllCasesView");
    JSONArray viewData = new JSONArray();
    for (String viewName : viewNames) {
      // One kpiViewData entry per view name given; tests pass ALL_CASES to target the all-cases
      // view.
      viewData.put(new JSONObject().put("viewName", viewName));
    }
    return recipe.put("kpis", new JSONArray().put(kpi.put("kpiViewData", viewData)));
  }

  public static AnnotationConfigApplicationContext context() {
    return context(platform());
  }

  public static AnnotationConfigApplicationContext context(JSONObject platform) {
    // Saved so the property can be put back after construction, leaving an outer setting such as
    // the host test's undisturbed.
    String previous = System.getProperty("platform.file");
    try {
      System.setProperty("platform.file", write(platform).toString());
      // The context is built while the property names the written platform; afterwards the
      // property is reset to its saved value or cleared.
      return new AnnotationConfigApplicationContext(MiningRecipeManagerCoreSpringConfig.class);
    } finally {
      if (previous == null) {
        System.clearProperty("platform.file");
      } else {
        System.setProperty("platform.file", previous);
      }
    }
  }

  public static Path write(JSONObject json) {
    try {
      // Each call makes a new temporary file, which is removed when the JVM exits.
      Path file = Files.createTempFile("mining", ".json");
      file.toFile().deleteOnExit();
      return Files.writeString(file, json.toString());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Feature toggles with only the given ones on. */
  public static FeatureToggleClient togglesOn(String... toggles) {
    return new FeatureToggleClient() {
      @Override
      public boolean isFeatureEnabled(String featureToggleKey) {
        // Set.of throws IllegalArgumentException when a key is given twice, and it does so on
        // every query because the set is rebuilt each time.
        return Set.of(toggles).contains(featureToggleKey);
      }
    };
  }

  public static List<ErrorCode> errorCodes(ValidationReport report) {
    return report.getErrors().map(RecipeError::getErrorCode).toList();
  }

  private static JSONObject read(String resource) {
    // getResourceAsStream returns null for a missing resource, which then fails here with a
    // NullPointerException.
    try (InputStream in = TestPlatform.class.getResourceAsStream(resource)) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
