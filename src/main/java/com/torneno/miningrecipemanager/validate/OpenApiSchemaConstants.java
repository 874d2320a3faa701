/*
 * Holds property names of the generated schema classes as constants, each checked against that
 * class's openapiFields set when this class is initialised. If any name is missing from its set,
 * requirePropertyName throws IllegalStateException. Java reports that as an
 * ExceptionInInitializerError on first use of any constant, so a renamed schema field fails loudly
 * instead of leaving a wrong field name in error messages.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.View;

import java.util.Set;

/**
 * Contains the (valid) field names from the OpenAPI MiningRecipe schema.
 * <p>
 * Use the "__" prefix for the constants that refer to fields defined in one schema class
 * from a different parent field in a parent schema class.
 * <p>
 * Each name is checked against the schema class when this class is initialized.
 */
public abstract class OpenApiSchemaConstants {
  public static final String FieldOverride__mapTo;

  public static final String MiningRecipe__caseRecordType;
  public static final String MiningRecipe__eventRecordType;
  public static final String MiningRecipe__execDashboardCfg;
  public static final String MiningRecipe__kpis;
  public static final String MiningRecipe__Views__kpis;
  public static final String MiningRecipe__kpiViewData;
  public static final String MiningRecipe__kpisForAllCasesView;
  public static final String MiningRecipe__processAnalystUsernames;
  public static final String MiningRecipe__processViewerUsernames;
  public static final String MiningRecipe__processAnalystGroupUuids;
  public static final String MiningRecipe__processViewerGroupUuids;
  public static final String MiningRecipe__views;

  /**
   * Returns the name unchanged when it is present; the class argument is used only in the failure
   * message.
   */
  private static String requirePropertyName(final Class schemaClass, final String propertyName, final Set<String> validNames) {
    if (!validNames.contains(propertyName)) {
      throw new IllegalStateException(String.format("No such property named \"%1$s\" in the schema class \"%2$s\"", propertyName, schemaClass.getSimpleName()));
    }
    return propertyName;
  }

  /**
   * Abstract with a private constructor, so the class holds constants and is never instantiated.
   */
  private OpenApiSchemaConstants() {
  }

  static {
    FieldOverride__mapTo = requirePropertyName(FieldOverride.class, "mapTo", FieldOverride.openapiFields);

    MiningRecipe__caseRecordType = requirePropertyName(MiningRecipe.class, "caseRecordType", MiningRecipe.openapiFields);
    MiningRecipe__eventRecordType = requirePropertyName(MiningRecipe.class, "eventRecordType", MiningRecipe.openapiFields);
    MiningRecipe__execDashboardCfg = requirePropertyName(MiningRecipe.class, "execDashboardCfg", MiningRecipe.openapiFields);

    MiningRecipe__kpis = requirePropertyName(MiningRecipe.class, "kpis", MiningRecipe.openapiFields);
    // Despite the MiningRecipe prefix, this name is checked against View's fields, since it names
    // the kpis field reached through views.
    MiningRecipe__Views__kpis = requirePropertyName(View.class, "kpis", View.openapiFields);
    // Likewise checked against Kpi's fields, not MiningRecipe's.
    MiningRecipe__kpiViewData = requirePropertyName(Kpi.class, "kpiViewData", Kpi.openapiFields);
    MiningRecipe__kpisForAllCasesView = requirePropertyName(MiningRecipe.class, "kpisForAllCasesView", MiningRecipe.openapiFields);
    MiningRecipe__processAnalystUsernames = requirePropertyName(MiningRecipe.class,"processAnalystUsernames", MiningRecipe.openapiFields);
    MiningRecipe__processViewerUsernames = requirePropertyName(MiningRecipe.class,"processViewerUsernames", MiningRecipe.openapiFields);
    MiningRecipe__processAnalystGroupUuids = requirePropertyName(MiningRecipe.class,"processAnalystGroupUuids", MiningRecipe.openapiFields);
    MiningRecipe__processViewerGroupUuids = requirePropertyName(MiningRecipe.class,"processViewerGroupUuids", MiningRecipe.openapiFields);
    MiningRecipe__views = requirePropertyName(MiningRecipe.class, "views", MiningRecipe.openapiFields);
  }
}
