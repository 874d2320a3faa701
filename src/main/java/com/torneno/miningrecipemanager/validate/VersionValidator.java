/*
 * Checks a mining recipe JSON for properties that do not belong to its declared version and
 * collects the findings in one ValidationReport. The public method parses the JSON with
 * ParseJsonRecipeUtil and hands it the same report. It then picks checks by version: above 1, it
 * rejects top-level kpis and kpiViewData inside view KPIs; exactly 1, it rejects KPI lists under
 * views and kpisForAllCasesView. Each private check adds at most one error.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.View;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Validation method for checking the version corresponds to the respective valid properties
 */
public class VersionValidator {
    private final ParseJsonRecipeUtil parseJsonRecipeUtil;

    public VersionValidator(ParseJsonRecipeUtil parseJsonRecipeUtil) {
        this.parseJsonRecipeUtil = parseJsonRecipeUtil;
    }

    public ValidationReport getVersionValidationReport(String miningRecipeJson) {
        ValidationReport validationReport = new ValidationReport();

        // When the Optional is empty, no version checks run, so the report holds only what the
        // parser added to it.
        Optional<MiningRecipe> optionalMiningRecipe = parseJsonRecipeUtil.parseRecipe(miningRecipeJson, validationReport);
        if (optionalMiningRecipe.isPresent()) {
            MiningRecipe miningRecipe = optionalMiningRecipe.get();
            // Versions 2, 3 and higher all take this branch; a version of 0 or below matches
            // neither branch and gets no version errors.
            if (miningRecipe.getVersion() > 1) {
                addErrorIfKpisPropertyAppearsInVersion2(miningRecipe, validationReport);
                addErrorIfKpiViewDataPropertyAppearsInVersion2(miningRecipe, validationReport);
            } else if (miningRecipe.getVersion() == 1) {
                addErrorIfInvalidPropertyInVersion1(miningRecipe, validationReport);
            }
        }

        return validationReport;
    }

    private static void addErrorIfKpisPropertyAppearsInVersion2(MiningRecipe miningRecipe, ValidationReport validationReport) {
        if (miningRecipe.getKpis() != null) {
            validationReport.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_VERSION_2_VIOLATION,
                    OpenApiSchemaConstants.MiningRecipe__kpis));
        }
    }

    private static void addErrorIfKpiViewDataPropertyAppearsInVersion2(MiningRecipe miningRecipe, ValidationReport validationReport) {
        // A flag is used instead of adding the error in the loop, so a recipe with many KPIs
        // carrying view data still gets a single error.
        AtomicBoolean foundKpiViewData = new AtomicBoolean(false);
        if (miningRecipe.getViews() != null) {
            for (View view : miningRecipe.getViews()) {
                // Views without a KPI list are skipped here, but in version 1 any non-null list is
                // itself an error.
                if (view.getKpis() != null) {
                    for (Kpi kpi : view.getKpis()) {
                        if (kpi.getKpiViewData() != null) {
                            foundKpiViewData.set(true);
                        }
                    }
                }
            }
        }

        if (foundKpiViewData.get()) {
            validationReport.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_VERSION_2_VIOLATION,
                    OpenApiSchemaConstants.MiningRecipe__kpiViewData));
        }
    }

    /**
     * A version 1 recipe can collect up to two errors, one from each check.
     */
    private static void addErrorIfInvalidPropertyInVersion1(MiningRecipe miningRecipe, ValidationReport validationReport) {
        addErrorIfKpiUnderViewInVersion1(miningRecipe, validationReport);
        if (miningRecipe.getKpisForAllCasesView() != null) {
            validationReport.addError(new RecipeError(ErrorCode.MINING_RECIPE_VERSION_1_INVALID_PROPERTY_VIOLATION,
                    OpenApiSchemaConstants.MiningRecipe__kpisForAllCasesView));
        }
    }

    private static void addErrorIfKpiUnderViewInVersion1(MiningRecipe miningRecipe, ValidationReport validationReport) {
        AtomicBoolean foundKpiUnderViews = new AtomicBoolean(false);
        if (miningRecipe.getViews() != null) {
            for (View view : miningRecipe.getViews()) {
                if (view.getKpis() != null) {
                    // A non-null but empty kpis list still sets the flag; only a null list passes.
                    foundKpiUnderViews.set(true);
                }
            }
        }
        if (foundKpiUnderViews.get()) {
            // Unlike the other errors, this one names no schema property.
            validationReport.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_VERSION_1_KPIS_UNDER_VIEWS_VIOLATION));
        }
    }

}
