package com.torneno.miningrecipemanager.validate;

import com.torneno.features.FeatureToggleClient;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.ActivityKpiField;
import com.torneno.miningrecipemanager.generated.model.AggregationKpiConfig;
import com.torneno.miningrecipemanager.generated.model.AttributeKpiField;
import com.torneno.miningrecipemanager.generated.model.CountKpiConfig;
import com.torneno.miningrecipemanager.generated.model.DurationKpiConfig;
import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.KpiKpiField;
import com.torneno.miningrecipemanager.generated.model.KpiThresholdConfig;
import com.torneno.miningrecipemanager.generated.model.KpiViewData;
import com.torneno.miningrecipemanager.generated.model.SequenceKpiField;
import com.torneno.miningrecipemanager.generated.model.SlaKpiConfig;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The entry point for validation logic of Kpi configuration. Includes validation for KPIs defined
 * globally (mining recipe), in a view or directly in process data.
 * <p>
 * Validation on the generic `Kpi` object is done based on its concrete KPI type.
 * <p>
 * We use a map of types paired with validation logic using the `KpiTypeValidationDelegator` to determine which concrete
 * {@link Kpi} sub-type validator to delegate to.
 */
public class KpiValidator {

    /**
     * The limit applies per list: 10 KPIs pass and 11 fail. It is checked at recipe and view level
     * but not for process KPIs.
     */
    public static final int MAX_ALLOWED_KPIS = 10;
    private final KpiTypeValidationDelegator validationDelegator = new KpiTypeValidationDelegator();

    private final FeatureToggleClient featureToggleClient;

    public KpiValidator(FeatureToggleClient featureToggleClient) {
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * Recipe-level checks run in this order: count limit, duplicate names (one joined error),
     * unknown view references, then the type-specific checks for each KPI.
     */
    public void validateMiningRecipeKpisList(final List<Kpi> kpis,
                                             final List<FieldOverride.MapToEnum> allFieldOverrideSemanticsInRecipe,
                                             final List<String> viewNames,
                                             final ValidationReport report) {
        validateTooManyKpi(kpis, report, OpenApiSchemaConstants.MiningRecipe__kpis);
        validateDuplicateKpiNames(kpis, report);

        for (Kpi kpi : kpis) {
            validateInvalidViews(kpi, report, viewNames);
            // The type validator is looked up by the exact runtime class of the KPI type instance.
            // Only the four config classes registered in KpiTypeValidationDelegator have one.
            validationDelegator.getValidatorForKpiType(kpi.getKpiType().getActualInstance().getClass())
                    .validateKpi(kpi, report, getMissingTimestampSemanticValues(allFieldOverrideSemanticsInRecipe),
                            featureToggleClient);
        }
    }

    /**
     * View-level validation checks only the count limit and duplicate names, not type-specific
     * rules. The error property depends on whether this is the all-cases view.
     */
    public void validateKpisForView(final List<Kpi> kpis, final ValidationReport report, boolean isAllCasesView) {
        validateTooManyKpi(kpis, report, isAllCasesView ?
                OpenApiSchemaConstants.MiningRecipe__kpisForAllCasesView : OpenApiSchemaConstants.MiningRecipe__Views__kpis);
        // This reports one error per repeated KPI. The recipe-level check instead reports a single
        // error listing all repeats.
        validateDistinctKpiNames(kpis, report);
    }

    /**
     * Process KPIs get no count or duplicate-name check. They do get the default-aggregation
     * feature check before the type rules.
     */
    public void validateKpisForProcess(final List<Kpi> kpis,
                                       final List<FieldOverride.MapToEnum> allFieldOverrideSemanticsInRecipe,
                                       final ValidationReport report) {
        for (Kpi kpi : kpis) {
            validateDefaultAggregation(kpi, report, featureToggleClient);
            validationDelegator.getValidatorForKpiType(kpi.getKpiType().getActualInstance().getClass())
                    .validateKpi(kpi, report, getMissingTimestampSemanticValues(allFieldOverrideSemanticsInRecipe),
                            featureToggleClient);
        }
    }

    /**
     * Returns the START/END semantics absent from the recipe, as their string values. For example,
     * [START] gives END's value, an empty input gives both, and having both gives an empty list.
     */
    private static List<String> getMissingTimestampSemanticValues(final List<FieldOverride.MapToEnum> fieldOverrideSemantics) {
        // Copied into an ArrayList because removeAll on a fixed-size Arrays.asList list would
        // throw UnsupportedOperationException.
        final List<FieldOverride.MapToEnum> missingTimestampSemantics =
                new ArrayList<>(Arrays.asList(FieldOverride.MapToEnum.START, FieldOverride.MapToEnum.END));
        final List<FieldOverride.MapToEnum> includedTimestampSemantics =
                new ArrayList<>(fieldOverrideSemantics.stream().filter(semanticEnum -> FieldOverride.MapToEnum.START.equals(semanticEnum) ||
                        FieldOverride.MapToEnum.END.equals(semanticEnum)).toList());

        // removeAll drops every matching element, so repeated START overrides in the input are
        // harmless.
        missingTimestampSemantics.removeAll(includedTimestampSemantics);

        return missingTimestampSemantics.stream().map(FieldOverride.MapToEnum::getValue).collect(Collectors.toList());
    }

    private static void validateTooManyKpi(final List<Kpi> kpis, final ValidationReport report,
                                           final String errorCodeProperty) {
        // A null list counts as zero KPIs here.
        final int numKpis = kpis == null ? 0 : kpis.size();
        if (numKpis > MAX_ALLOWED_KPIS) {
            report.addError(new RecipeError(
                    ErrorCode.MINING_KPI_VALIDATION_TOO_MANY_KPIS, errorCodeProperty,
                    numKpis, MAX_ALLOWED_KPIS));
        }
    }

    private static void validateInvalidViews(final Kpi kpi, final ValidationReport report,
                                             final List<String> viewNames) {
        // "ALL_CASES" is always accepted even though it is not in viewNames. The error is keyed by
        // KPI name rather than by a schema property.
        if (kpi.getKpiViewData() != null && !kpi.getKpiViewData().isEmpty()) {
            final List<KpiViewData> nonExistingViewNamesViewData = kpi.getKpiViewData().stream()
                    .filter(viewData -> !viewNames.contains(viewData.getViewName())
                            && !"ALL_CASES".equals(viewData.getViewName()))
                    .toList();
            if (!nonExistingViewNamesViewData.isEmpty()) {
                final List<String> nonExistingViewNamesInKpi = nonExistingViewNamesViewData.stream()
                        .map(KpiViewData::getViewName)
                        .toList();
                report.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_NONEXISTING_VIEW_NAMES, kpi.getKpiName(),
                        String.join(", ", nonExistingViewNamesInKpi)));
            }
        }
    }

    private static void validateDuplicateKpiNames(final List<Kpi> kpis, final ValidationReport report) {
        // Subtracting the distinct names removes one occurrence of each, leaving only the extra
        // ones. For example, ["a","A","b"] lowercases to ["a","a","b"], and minus ["a","b"] leaves
        // ["a"]. A name used three times is therefore listed twice.
        final List<String> uniqueKpisNames =
                kpis.stream().map(kpi -> kpi.getKpiName().toLowerCase()).distinct().toList();
        // Kpi uses case-insensitive names
        // If a KPI in the same view (or globally) has the same name, we raise an error
        final List<String> duplicateKpis = (List<String>)CollectionUtils.subtract(kpis.stream().
                        map(kpi -> kpi.getKpiName().toLowerCase()).toList(),
                uniqueKpisNames);

        if (!duplicateKpis.isEmpty()) {
            report.addError(new RecipeError(
                    ErrorCode.MINING_KPI_VALIDATION_DUPLICATE_NAME, String.join(",", duplicateKpis)));
        }
    }

    /**
     * The first occurrence is never reported, and later ones are reported in their original case.
     * For example, ["Cost","cost","COST"] yields errors for "cost" and "COST".
     */
    private static void validateDistinctKpiNames(final List<Kpi> kpis, final ValidationReport report) {
        final HashSet<String> lowerCaseKpiNames = new HashSet<>();
        for (Kpi kpi : kpis) {
            //Same here: When adding a KPI with the same lowercase name the add returns false
            boolean isUnique = lowerCaseKpiNames.add(kpi.getKpiName().toLowerCase());
            if (!isUnique) {
                report.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_DUPLICATE_NAME, kpi.getKpiName()));
            }
        }
    }

    private static void validateDefaultAggregation(final Kpi kpi, final ValidationReport report,
                                                   FeatureToggleClient featureToggleClient) {
        // A defaultAggregation is rejected only while the alert-frequency toggle is off. The
        // toggle is queried once per KPI.
        if (!featureToggleClient.isFeatureEnabled("ae.actionable-alerts.alert-notification-frequency") &&
            kpi.getDefaultAggregation() != null) {
            report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_ALERT_FREQUENCY_FT_OFF,
                    kpi.getKpiName()));
        }
    }
    /**
     * Maps each KPI config class to its stateless validator. A class with no entry gets null back.
     */
    private final static class KpiTypeValidationDelegator {
        private final Map<Class<?>, KpiTypeValidator> kpiValidators = new HashMap<>();

        public KpiTypeValidationDelegator() {
            registerTypes(SlaKpiConfig.class, new SlaKpiValidator());
            registerTypes(CountKpiConfig.class, new CountKpiValidator());
            registerTypes(DurationKpiConfig.class, new DurationKpiValidator());
            registerTypes(AggregationKpiConfig.class, new AggregationKpiValidator());
        }

        public void registerTypes(Class<?> kpiClass, KpiTypeValidator validator) {
            kpiValidators.put(kpiClass, validator);
        }

        public KpiTypeValidator getValidatorForKpiType(Class<?> kpiTypeClass) {
            return kpiValidators.get(kpiTypeClass);
        }
    }

    /**
     * Base for the per-type rules. The static helpers are shared so that each subclass picks the
     * checks that apply to its type.
     */
    private abstract static class KpiTypeValidator {

        abstract void validateKpi(final Kpi kpi, final ValidationReport report,
                                     final List<String> missingTimestampOverrides,
                                  final FeatureToggleClient featureToggleClient);

        /**
         * The dual timestamp check is only applicable for activity KPIs.  We require processes with activity KPIs
         * defined to have both a start and end timestamp defined. This validation only applies to SLA and
         * Duration KPIs.
         */
        static void validateDualTimestampProcess(final KpiKpiField kpiField, final String kpiName,
                                                 final ValidationReport report,
                                                 final List<String> missingTimestampValues) {
            // Only activity fields need both timestamps. The message lists the missing semantic
            // values, such as just END's value when START is overridden.
            if (kpiField.getActualInstance() instanceof ActivityKpiField && !missingTimestampValues.isEmpty()) {
                report.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_REQUIRES_DUAL_TIMESTAMPS,
                        kpiName, String.join(", ", missingTimestampValues)));
            }
        }

        /**
         * Reports an error when the KPI field is a sequence KPI field that is not a direct follower.
         */
        static void validateIsDirectFollower(final KpiKpiField kpiField, final String kpiName,
                                             final ValidationReport report) {
            // Only an explicit false fails, so a null isDirectFollower passes.
            if (kpiField.getActualInstance() instanceof SequenceKpiField &&
                    Boolean.FALSE.equals(kpiField.getSequenceKpiField().getIsDirectFollower())) {
                report.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_IS_DIRECT_FOLLOWER,
                        kpiName, CountKpiConfig.CountOptionEnum.CASES_WITH_THIS_SEQUENCE, "isDirectFollower",
                        "countOption"));
            }
        }

        /**
         * Allows at most one threshold when the feature toggle is enabled, otherwise no thresholds.
         *
         * @param featureToggle - Enables a single threshold
         * @return validation strategy to use
         */
        static ThresholdValidationStrategy getStrategyBasedOnFt(final FeatureToggleClient featureToggleClient,
                                                                final String featureToggle) {
            // With the toggle on, one threshold is allowed. With it off, any threshold config is
            // rejected.
            if (featureToggleClient.isFeatureEnabled(featureToggle)) {
                return new CannotHaveMultipleThresholdsValidation();
            } else {
                return new CannotHaveThresholdsValidation();
            }
        }

        /**
         * Isn't applicable for a fields that are of category attributes. This will
         * result in an error. So as of it we can add this check in base class
         */
        static void validateCategoricalAttribute(final KpiKpiField kpiField, final String kpiName,
                                                 final ValidationReport report) {
            // We do not support Category Attributes in Kpis yet.
            if (kpiField.getActualInstance() instanceof AttributeKpiField &&
                    kpiField.getAttributeKpiField() != null) {
                // Any attribute field with a present attribute object is rejected, and the error
                // names its category.
                report.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_CATEGORICAL_ATTRIBUTE,
                        kpiName, kpiField.getAttributeKpiField().getCategoryName()));
            }
        }
    }

    private final static class AggregationKpiValidator extends KpiTypeValidator {

        /**
         * Aggregation KPIs never accept thresholds, whatever the toggles.
         */
        private static final ThresholdValidationStrategy thresholdValidationStrategy =
                new CannotHaveThresholdsValidation();

        public void validateKpi(final Kpi kpi,
                                final ValidationReport report,
                                final List<String> missingTimestampOverrides,
                                final FeatureToggleClient featureToggleClient) {
            performAggregationSpecificValidations(kpi, report, featureToggleClient);
        }

        /**
         * Validates certain fields that need a special validation when
         * they are part of an Aggregation KPI.
         * <p>
         * attributeKpiField valueName - Attribute Value (valueName) is not allowed for an Aggregation
         * KPI with Attribute KPI Field.
         *
         * @param kpi    - The KPI to be validated.
         * @param report - Report that holds the validation errors and warnings.
         */
        private static void performAggregationSpecificValidations(final Kpi kpi,
                                                                  final ValidationReport report,
                                                                  final FeatureToggleClient featureToggleClient) {
            KpiKpiField kpiField = kpi.getKpiField();
            if (kpiField != null) {

                // Aggregation KPIs must not carry a valueName. Null or empty passes, which is the
                // opposite of the Count rule.
                if (kpiField.getActualInstance() instanceof AttributeKpiField &&
                        !StringUtils.isEmpty(kpiField.getAttributeKpiField().getValueName())) {
                    report.addError(new RecipeError(
                            ErrorCode.MINING_KPI_VALIDATION_COUNT_AGGREGATION_ATTRIBUTE_VALUE,
                            kpi.getKpiName()));
                }
            }

            // Thresholds are checked even when there is no KPI field.
            thresholdValidationStrategy.validateThresholds(kpi, report);
        }

    }

    private final static class CountKpiValidator extends KpiTypeValidator {

        public void validateKpi(final Kpi kpi, final ValidationReport report,
                                final List<String> missingTimestampOverrides,
                                final FeatureToggleClient featureToggleClient) {
            performCountSpecificValidations(kpi, report, featureToggleClient);
        }

        /**
         * Validates certain fields that need a special validation when
         * they are part of a Count KPI.
         * <p>
         * 1. attributeKpiField valueName - Attribute Value (valueName) is required for a Count
         * KPI with Attribute KPI Field.
         * 2. isDirectFollower - checked when the count option is `CASES_WITH_THIS_SEQUENCE`.
         * 3. countOption and kpiField are checked if it is an activity KPI, the count option cannot be
         * 'CASES_WITH_THIS_SEQUENCE'. If the kpiField is a sequence KPI, the count option cannot be
         * 'CASES_WITH_THIS_ACTIVITY'.
         * <p>
         *
         * @param kpi    - The KPI to be validated.
         * @param report - Report that holds the validation errors and warnings.
         */

        private static void performCountSpecificValidations(final Kpi kpi,
                                                            final ValidationReport report,
                                                            final FeatureToggleClient featureToggleClient) {
            // The toggle is read on every call, so the threshold rule follows its current state.
            ThresholdValidationStrategy thresholdValidationStrategy =
                    getStrategyBasedOnFt(featureToggleClient, "ae.actionable-alerts.count-kpi-thresholds");

            // Only CountKpiConfig types are routed to this validator, so this getter matches the
            // KPI type.
            final CountKpiConfig countConfig = kpi.getKpiType().getCountKpiConfig();
            final KpiKpiField kpiField = kpi.getKpiField();
            final String kpiName = kpi.getKpiName();
            if (kpiField != null) {
                //we should not allow creation if kpiField of type sequence with direct follower false
                if (countConfig.getCountOption() == CountKpiConfig.CountOptionEnum.CASES_WITH_THIS_SEQUENCE) {
                    // An activity field with this option passes this check but is caught by
                    // validateMismatchCountOption below.
                    validateIsDirectFollower(kpiField, kpiName, report);
                }

                // Count KPIs on an attribute field require a non-empty valueName.
                if (kpiField.getActualInstance() instanceof AttributeKpiField &&
                        StringUtils.isEmpty(kpiField.getAttributeKpiField().getValueName())) {
                    report.addError(new RecipeError(
                            ErrorCode.MINING_KPI_VALIDATION_COUNT_KPI_ATTRIBUTE_VALUE,
                            kpiName));
                }

                validateMismatchCountOption(kpiField, countConfig, kpiName, report);
            }

            thresholdValidationStrategy.validateThresholds(kpi, report);
        }

        private static void validateMismatchCountOption(final KpiKpiField kpiField,
                                                        final CountKpiConfig countConfig,
                                                        final String kpiName,
                                                        final ValidationReport report) {
            // Any other combination passes, including attribute fields with either option.
            if (kpiField.getActualInstance() instanceof ActivityKpiField &&
                    countConfig.getCountOption() == CountKpiConfig.CountOptionEnum.CASES_WITH_THIS_SEQUENCE) {
                report.addError(new RecipeError(
                        ErrorCode.MINING_RECIPE_VALIDATION_COUNT_KPI_OPTION_CASES_WITH_SEQUENCE,
                        kpiName, CountKpiConfig.CountOptionEnum.CASES_WITH_THIS_SEQUENCE, "countOption"));
            } else if (kpiField.getActualInstance() instanceof SequenceKpiField &&
                    countConfig.getCountOption() == CountKpiConfig.CountOptionEnum.CASES_WITH_THIS_ACTIVITY) {
                //Check that we do not allow the KPI's With Sequence and Counting cases with Activity to be created
                report.addError(new RecipeError(
                        ErrorCode.MINING_RECIPE_VALIDATION_COUNT_KPI_OPTION_CASES_WITH_ACTIVITY,
                        kpiName, CountKpiConfig.CountOptionEnum.CASES_WITH_THIS_ACTIVITY, "countOption"));
            }
        }
    }

    private final static class DurationKpiValidator extends KpiTypeValidator {

        public void validateKpi(final Kpi kpi, final ValidationReport report,
                                final List<String> missingTimestampOverrides,
                                final FeatureToggleClient featureToggleClient) {
            performDurationSpecificValidations(kpi, report, missingTimestampOverrides, featureToggleClient);
        }

        private void performDurationSpecificValidations(final Kpi kpi,
                                                        final ValidationReport report,
                                                        final List<String> missingTimestampOverrides,
                                                        final FeatureToggleClient featureToggleClient) {
            ThresholdValidationStrategy thresholdValidationStrategy =
                    getStrategyBasedOnFt(featureToggleClient, "ae.actionable-alerts.duration-kpi-thresholds");

            final DurationKpiConfig durationConfig = kpi.getKpiType().getDurationKpiConfig();
            final KpiKpiField kpiField = kpi.getKpiField();
            final String kpiName = kpi.getKpiName();
            // Without a KPI field, only the SUM measure is valid. A null measure option also
            // fails, because SUM.equals(null) is false.
            if (kpiField == null && !DurationKpiConfig.DurationMeasureOptionEnum.SUM.equals(durationConfig.
                    getDurationMeasureOption())) {
                report.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_DURATION_KPI_DURATION_MEASURE,
                        kpiName, DurationKpiConfig.DurationMeasureOptionEnum.SUM));
            }

            // Unlike Count, the direct-follower check here applies whatever the options are, and
            // categorical attributes are rejected.
            if (kpiField != null) {
                // Validation for dual timestamps
                validateDualTimestampProcess(kpiField, kpiName, report, missingTimestampOverrides);
                //Validate Is Direct Follower
                validateIsDirectFollower(kpiField, kpiName, report);
                //Validate Kpi Kpi Field not to be created on Categorical Attributes
                validateCategoricalAttribute(kpiField, kpiName, report);
            }

            thresholdValidationStrategy.validateThresholds(kpi, report);
        }
    }

    private final static class SlaKpiValidator extends KpiTypeValidator {
        /**
         * SLA KPIs never accept thresholds, whatever the toggles.
         */
        private static final ThresholdValidationStrategy thresholdValidationStrategy =
                new CannotHaveThresholdsValidation();

        public void validateKpi(final Kpi kpi, final ValidationReport report,
                                final List<String> missingTimestampOverrides,
                                final FeatureToggleClient featureToggleClient) {
            performSlaSpecificValidations(kpi, report, missingTimestampOverrides, featureToggleClient);
        }

        private void performSlaSpecificValidations(final Kpi kpi,
                                                   final ValidationReport report,
                                                   final List<String> missingTimestampOverrides,
                                                   final FeatureToggleClient featureToggleClient) {

            final SlaKpiConfig slaConfig = kpi.getKpiType().getSlaKpiConfig();
            final KpiKpiField kpiField = kpi.getKpiField();
            final String kpiName = kpi.getKpiName();

            // Safety check that the sla duration is at least 1.
            if (slaConfig.getDuration() < 1) {
                // A duration of 0 or below fails. The error carries the duration value instead of
                // the KPI name.
                report.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_SLA_KPI_DURATION, slaConfig.getDuration()));
            }

            if (kpiField != null) {
                // Validation for dual timestamps
                validateDualTimestampProcess(kpiField, kpiName, report, missingTimestampOverrides);
                //Validate Is Direct Follower
                validateIsDirectFollower(kpiField, kpiName, report);
                //Validate Kpi Kpi Field not to be created on Categorical Attributes
                validateCategoricalAttribute(kpiField, kpiName, report);
            }

            thresholdValidationStrategy.validateThresholds(kpi, report);
        }
    }

    private interface ThresholdValidationStrategy {
        void validateThresholds(Kpi kpi, ValidationReport report);
    }

    /**
     * Any non-null threshold config fails, including an empty list.
     */
    private final static class CannotHaveThresholdsValidation implements ThresholdValidationStrategy {
        public void validateThresholds(final Kpi kpi,
                                       final ValidationReport report) {
            //Report an error if any threshold data is present.
            if (kpi.getKpiThresholdConfig() != null) {
                report.addError(new RecipeError(
                        ErrorCode.MINING_RECIPE_VALIDATION_KPI_DOES_NOT_SUPPORT_THRESHOLD, kpi.getKpiName()));
            }
        }
    }

    private final static class CannotHaveMultipleThresholdsValidation implements ThresholdValidationStrategy {
        public void validateThresholds(final Kpi kpi,
                                       final ValidationReport report) {
            List<KpiThresholdConfig> kpiThresholdConfig = kpi.getKpiThresholdConfig();
            // Null, empty or single-entry lists pass, while two or more thresholds fail.
            if (kpiThresholdConfig != null && kpiThresholdConfig.size() > 1) {
                report.addError(new RecipeError(
                        ErrorCode.MINING_RECIPE_VALIDATION_KPI_MULTIPLE_THRESHOLDS, kpi.getKpiName()));
            }
        }
    }
}
