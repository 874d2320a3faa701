/*
 * Validates an exec dashboard configuration's activity data entries and records problems as errors
 * in a ValidationReport rather than throwing. validateExecDashboardCfg checks the entry count
 * first, then walks each entry once. During that walk it gathers duplicate names and negative-cost
 * names into sets and checks each entry's expected sequence against its specific activities. After
 * the loop, each non-empty set becomes one joined error, and every error points at the top-level
 * execDashboardCfg property.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.ActivityDataCfg;
import com.torneno.miningrecipemanager.generated.model.ExecDashboardCfg;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class ExecDashboardCfgValidator {

    /**
     * The check uses strict greater-than, so exactly 50 entries pass, while 51 add one error
     * carrying both 51 and 50.
     */
    public static final int MAX_ALLOWED_ACTIVITY_DATA_CFGS = 50;

    /**
     * A null config adds nothing to the report; a non-null one always gets the count check before
     * any per-entry check.
     */
    public void validateExecDashboardCfg(ExecDashboardCfg execDashboardCfg, ValidationReport report) {
        if (execDashboardCfg != null) {
            final List<ActivityDataCfg> activityDataCfgList = execDashboardCfg.getActivityDataCfgs();
            Set<String> activityDataCfgNames = new HashSet<>();
            Set<String> duplicateNames = new HashSet<>();
            Set<String> activitiesWithNegativeCost = new HashSet<>();

            validateNumOfActivityDataCfgs(report, activityDataCfgList);
            for (ActivityDataCfg cfg : activityDataCfgList) {
                final String name = cfg.getActivityName();
                final Double cost = cfg.getCost();

                // Set.add returns false on a repeat, so a name appearing three times still lands
                // once in duplicateNames. Names are compared exactly, so case matters.
                boolean wasNewlyAdded = activityDataCfgNames.add(name);
                if (!wasNewlyAdded) {
                    // if it wasn't newly added, it's a duplicate
                    duplicateNames.add(name);
                }

                // cost can be null, if we don't have cost data for a activity
                if (cost != null && cost < 0) {
                    // Only strictly negative costs are collected, so a cost of 0.0 passes and -0.5
                    // is reported.
                    activitiesWithNegativeCost.add(name);
                }
                // Runs inside the loop, so each offending entry gets its own error, unlike
                // duplicates and negative costs, which are merged into one error each.
                addErrorForInvalidExpectedSequenceAndActivities(report, cfg, name);
            }

            addErrorIfParamsNotEmpty(ErrorCode.MINING_EXEC_DASHBOARD_CFG_VALIDATION_DUPLICATE_ACTIVITY_NAME,
                    report, duplicateNames);
            addErrorIfParamsNotEmpty(ErrorCode.MINING_EXEC_DASHBOARD_CFG_VALIDATION_NEGATIVE_COSTS, report,
                    activitiesWithNegativeCost);
        }
    }

    private static void addErrorIfParamsNotEmpty(final ErrorCode errorCode, final ValidationReport report,
                                                 final Set<String> parametersToConcat) {
        // Names come from a HashSet, so the comma-joined list has no fixed order, for example
        // "b,a" for entries a and b.
        if (!parametersToConcat.isEmpty()) {
            // NOTE: This property points to the top-level miningRecipe property, which lets the activity data
            //       config errors share the same error code logic.
            report.addError(new RecipeError(
                    errorCode, OpenApiSchemaConstants.MiningRecipe__execDashboardCfg,
                    String.join(",", parametersToConcat.stream().toList())));
        }
    }

    private static void addErrorForInvalidExpectedSequenceAndActivities(final ValidationReport report,
                                                                        final ActivityDataCfg cfg,
                                                                        final String name) {
        final ActivityDataCfg.ExpectedSequenceEnum expectedSequence = cfg.getExpectedSequence();
        final List<String> specificActivities = cfg.getSpecificActivities();
        // Specific activities are allowed only with ONLY_SPECIFIC_ACTIVITIES_SHOULD_FOLLOW. A null
        // or empty list passes with any sequence, because isNotEmpty is false for both.
        if (expectedSequence != ActivityDataCfg.ExpectedSequenceEnum.ONLY_SPECIFIC_ACTIVITIES_SHOULD_FOLLOW &&
            CollectionUtils.isNotEmpty(specificActivities)) {
            // With no sequence set, the error names the required enum value. Otherwise the else
            // branch reports the actual sequence and the offending list.
            if (expectedSequence == null) {
                report.addError(
                        new RecipeError(
                                ErrorCode.MINING_EXEC_DASHBOARD_CFG_VALIDATION_SPECIFIC_ACTIVITIES_DEFINED_FOR_MISSING_EXPECTED_SEQUENCE,
                                OpenApiSchemaConstants.MiningRecipe__execDashboardCfg, name,
                                ActivityDataCfg.ExpectedSequenceEnum.ONLY_SPECIFIC_ACTIVITIES_SHOULD_FOLLOW));
            } else {
                report.addError(
                        new RecipeError(
                                ErrorCode.MINING_EXEC_DASHBOARD_CFG_VALIDATION_SPECIFIC_ACTIVITIES_DEFINED_FOR_INVALID_EXPECTED_SEQUENCE,
                                OpenApiSchemaConstants.MiningRecipe__execDashboardCfg, name,
                                expectedSequence.toString(), specificActivities));
            }
        }
    }


    private static void validateNumOfActivityDataCfgs(ValidationReport report,
                                                      List<ActivityDataCfg> activityDataCfgList) {
        final int numActivityDataCfgs = activityDataCfgList.size();
        if (numActivityDataCfgs > MAX_ALLOWED_ACTIVITY_DATA_CFGS) {
            report.addError(new RecipeError(
                    ErrorCode.MINING_EXEC_DASHBOARD_CFG_VALIDATION_TOO_MANY_ACTIVITY_DATA_CFGS,
                    OpenApiSchemaConstants.MiningRecipe__execDashboardCfg,
                    numActivityDataCfgs, MAX_ALLOWED_ACTIVITY_DATA_CFGS));
        }
    }
}
