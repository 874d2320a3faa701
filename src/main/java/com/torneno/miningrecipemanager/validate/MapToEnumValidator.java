/*
 * Counts how often each FieldOverride.MapToEnum value is used in a recipe's case record type and
 * event record type, including every record type reached through relationships, and adds errors to
 * a ValidationReport when a count breaks its rule. The constructor builds two maps, one for case
 * and one for event, from each enum value to a CountValidator strategy. validateMapToValues counts
 * the observed values once per record kind and runs every validator of that kind against the same
 * count map. The START/END strategy reads errors already in the report, so the shared "start or
 * end" error is added once even though two map entries run that check.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.RecordType;
import com.torneno.miningrecipemanager.generated.model.RecordTypeRelationship;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The set of case/event record types, field overrides, and attributes should satisfy certain
 * cardinality constraints for certain {@link FieldOverride.MapToEnum} enum values. For instance, there should be no
 * duplicate case ID mapped fields, but a recipe should contain at least one START or END mapping.
 *
 */
public class MapToEnumValidator {

  /**
   * Validates the "map to" values (i.e. the specific {@link FieldOverride.MapToEnum} enum values) found in the case
   * record types and in the event record types.
   * @param miningRecipe the mining recipe to validate
   * @param report the validation report that any related errors should be added to
   */
  public void validateMapToValues(MiningRecipe miningRecipe, ValidationReport report) {
    // The two kinds are checked independently and write to the same report, so a failing case
    // check does not stop the event check.
    validateMapToValuesForCase(miningRecipe.getCaseRecordType(), report);
    validateMapToValuesForEvent(miningRecipe.getEventRecordType(), report);
  }

  // ----------------------------------
  // Inner Classes
  // ----------------------------------
  private interface CountValidator {
    /**
     * observedCounts has no key for a value that never appears, so implementations read a missing
     * key as zero; problems are reported through the report rather than thrown.
     */
    void validateCount(Map<FieldOverride.MapToEnum, Long> observedCounts, ValidationReport report);
  }

  /**
   * Shared by the attribute values, which may be mapped any number of times.
   */
  private static final class NoOpCountValidator implements CountValidator {
    @Override
    public void validateCount(Map<FieldOverride.MapToEnum, Long> observedCounts, ValidationReport report) {
      // no-op
    }
  }

  /**
   * Holds the enum value being counted and the top-level recipe property (case or event record
   * type) that an error is reported against.
   */
  private abstract static class AbstractCountValidator implements CountValidator {
    protected final FieldOverride.MapToEnum mapToEnumValue;
    protected final String topLevelRecipePropertyName;

    public AbstractCountValidator(FieldOverride.MapToEnum mapToEnumValue, String topLevelRecipePropertyName) {
      this.mapToEnumValue = mapToEnumValue;
      this.topLevelRecipePropertyName = topLevelRecipePropertyName;
    }
  }

  /**
   * Requires the value to be absent: ACTIVITY mapped twice in the case record type gives an error
   * carrying count 2.
   */
  private static class NoneCountValidator extends AbstractCountValidator {
    public NoneCountValidator(FieldOverride.MapToEnum mapToEnumValue, String topLevelRecipePropertyName) {
      super(mapToEnumValue, topLevelRecipePropertyName);
    }

    @Override
    public void validateCount(Map<FieldOverride.MapToEnum, Long> observedCounts, ValidationReport report) {
      int count = observedCounts.getOrDefault(mapToEnumValue, 0L).intValue();
      if (count != 0) {
        report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_NONE,
            topLevelRecipePropertyName, OpenApiSchemaConstants.FieldOverride__mapTo, mapToEnumValue.getValue(), count));
      }
    }
  }

  /**
   * Both zero and more than one fail, so a record type with no CASE_ID mapping gets an error
   * carrying count 0.
   */
  private static class ExactlyOneCountValidator extends AbstractCountValidator {
    public ExactlyOneCountValidator(FieldOverride.MapToEnum mapToEnumValue, String topLevelRecipePropertyName) {
      super(mapToEnumValue, topLevelRecipePropertyName);
    }

    @Override
    public void validateCount(Map<FieldOverride.MapToEnum, Long> observedCounts, ValidationReport report) {
      int count = observedCounts.getOrDefault(mapToEnumValue, 0L).intValue();
      if (count != 1) {
        report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_EXACTLY_ONE,
            topLevelRecipePropertyName, OpenApiSchemaConstants.FieldOverride__mapTo, mapToEnumValue.getValue(), count));
      }
    }
  }

  /**
   * Zero and one pass; only two or more produce an error.
   */
  private static class AtMostOneCountValidator extends AbstractCountValidator {
    public AtMostOneCountValidator(FieldOverride.MapToEnum mapToEnumValue, String topLevelRecipePropertyName) {
      super(mapToEnumValue, topLevelRecipePropertyName);
    }

    @Override
    public void validateCount(Map<FieldOverride.MapToEnum, Long> observedCounts, ValidationReport report) {
      int count = observedCounts.getOrDefault(mapToEnumValue, 0L).intValue();
      if (count > 1) {
        report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_AT_MOST_ONE,
            topLevelRecipePropertyName, OpenApiSchemaConstants.FieldOverride__mapTo, mapToEnumValue.getValue(), count));
      }
    }
  }

  /**
   * Combines a rule that the event record type has at least one of START or END with an
   * at-most-one check on the single value this instance was built for. One instance is registered
   * for START and one for END.
   */
  private static final class StartEndCountValidator implements CountValidator {
    private final AtMostOneCountValidator atMostOneCountValidator;

    public StartEndCountValidator(FieldOverride.MapToEnum startOrEnd) {
      atMostOneCountValidator = new AtMostOneCountValidator(startOrEnd,
          OpenApiSchemaConstants.MiningRecipe__eventRecordType);
    }

    @Override
    public void validateCount(Map<FieldOverride.MapToEnum, Long> observedCounts, ValidationReport report) {
      // Both counts are read whatever value this instance was built for, because the "at least
      // one" rule spans the pair.
      int numObservedStartValues = observedCounts.getOrDefault(FieldOverride.MapToEnum.START, 0L).intValue();
      int numObservedEndValues = observedCounts.getOrDefault(FieldOverride.MapToEnum.END, 0L).intValue();

      // With neither value present, the START instance adds the error and the END instance then
      // finds it and skips it. The lookup also skips the error if the report already holds this
      // code from any earlier step.
      if (numObservedStartValues == 0 && numObservedEndValues == 0
          && report.getErrors()
              .noneMatch(e -> e.getErrorCode().equals(ErrorCode.MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_START_OR_END))) {
        // Add error to the report if there isn't an existing error about having both missing
        report
            .addError(
                new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_START_OR_END,
                    OpenApiSchemaConstants.MiningRecipe__eventRecordType,
                    OpenApiSchemaConstants.FieldOverride__mapTo, FieldOverride.MapToEnum.START.getValue(),
                    FieldOverride.MapToEnum.END.getValue()));
      }
      // Runs whether or not the pair error was added: START counted 2 and END counted 0 gives one
      // at-most-one error for START, and the END instance adds nothing here.
      atMostOneCountValidator.validateCount(observedCounts, report);
    }
  }

  // ----------------------------------
  // Fields
  // ----------------------------------
  // Each map has one entry per FieldOverride.MapToEnum value
  private final Map<FieldOverride.MapToEnum, CountValidator> countValidatorMapForCaseRecord;
  /**
   * Filled in the constructor and not changed afterwards; the loops in validateMapToValuesForCase
   * and validateMapToValuesForEvent call get for every enum value and depend on an entry existing
   * for each.
   */
  private final Map<FieldOverride.MapToEnum, CountValidator> countValidatorMapForEventRecord;

  // ----------------------------------
  // Constructor
  // ----------------------------------
  public MapToEnumValidator() {
    countValidatorMapForCaseRecord = createCountValidatorMapForCase();
    countValidatorMapForEventRecord = createCountValidatorMapForEvent();
  }

  // ----------------------------------
  // Helper Methods
  // ----------------------------------
  private static Map<FieldOverride.MapToEnum, CountValidator> createCountValidatorMapForCase() {
    // One stateless instance serves all three attribute values.
    CountValidator noOpCountValidator = new NoOpCountValidator();
    Map<FieldOverride.MapToEnum, CountValidator> countValidatorMap = new HashMap<>();

    for (FieldOverride.MapToEnum mapToEnumValue : FieldOverride.MapToEnum.values()) {
      // A switch expression over an enum with no default must cover every constant, so a new
      // MapToEnum constant will not compile until both factory methods handle it.
      CountValidator countValidator = switch (mapToEnumValue) {
        case ACTIVITY -> new NoneCountValidator(FieldOverride.MapToEnum.ACTIVITY,
            OpenApiSchemaConstants.MiningRecipe__caseRecordType);
        case EVENT_USER -> new NoneCountValidator(FieldOverride.MapToEnum.EVENT_USER,
            OpenApiSchemaConstants.MiningRecipe__caseRecordType);
        case AUTOMATION_TYPE -> new NoneCountValidator(FieldOverride.MapToEnum.AUTOMATION_TYPE,
            OpenApiSchemaConstants.MiningRecipe__caseRecordType);
        // In the case record type CASE_ID must appear exactly once, while ACTIVITY, EVENT_USER,
        // AUTOMATION_TYPE, START and END must not appear at all.
        case CASE_ID -> new ExactlyOneCountValidator(FieldOverride.MapToEnum.CASE_ID,
            OpenApiSchemaConstants.MiningRecipe__caseRecordType);
        case START -> new NoneCountValidator(FieldOverride.MapToEnum.START,
            OpenApiSchemaConstants.MiningRecipe__caseRecordType);
        case END -> new NoneCountValidator(FieldOverride.MapToEnum.END,
            OpenApiSchemaConstants.MiningRecipe__caseRecordType);
        case DESCRIPTIVE_ATTRIBUTE -> noOpCountValidator;
        case NUMERIC_ATTRIBUTE -> noOpCountValidator;
        case CATEGORICAL_ATTRIBUTE -> noOpCountValidator;
      };

      countValidatorMap.put(mapToEnumValue, countValidator);
    }

    return countValidatorMap;
  }

  private static Map<FieldOverride.MapToEnum, CountValidator> createCountValidatorMapForEvent() {
    CountValidator noOpCountValidator = new NoOpCountValidator();
    Map<FieldOverride.MapToEnum, CountValidator> countValidatorMap = new HashMap<>();

    for (FieldOverride.MapToEnum mapToEnumValue : FieldOverride.MapToEnum.values()) {
      CountValidator countValidator = switch (mapToEnumValue) {
        // In the event record type EVENT_USER and AUTOMATION_TYPE are optional but single,
        // ACTIVITY and CASE_ID are required exactly once, and START and END are checked together.
        case EVENT_USER -> new AtMostOneCountValidator(FieldOverride.MapToEnum.EVENT_USER,
            OpenApiSchemaConstants.MiningRecipe__eventRecordType);
        case AUTOMATION_TYPE -> new AtMostOneCountValidator(FieldOverride.MapToEnum.AUTOMATION_TYPE,
            OpenApiSchemaConstants.MiningRecipe__eventRecordType);
        case ACTIVITY -> new ExactlyOneCountValidator(FieldOverride.MapToEnum.ACTIVITY,
            OpenApiSchemaConstants.MiningRecipe__eventRecordType);
        case CASE_ID -> new ExactlyOneCountValidator(FieldOverride.MapToEnum.CASE_ID,
            OpenApiSchemaConstants.MiningRecipe__eventRecordType);
        case START -> new StartEndCountValidator(FieldOverride.MapToEnum.START);
        case END -> new StartEndCountValidator(FieldOverride.MapToEnum.END);
        case DESCRIPTIVE_ATTRIBUTE -> noOpCountValidator;
        case NUMERIC_ATTRIBUTE -> noOpCountValidator;
        case CATEGORICAL_ATTRIBUTE -> noOpCountValidator;
      };

      countValidatorMap.put(mapToEnumValue, countValidator);
    }
    return countValidatorMap;
  }

  private void validateMapToValuesForCase(RecordType caseRecordType, ValidationReport report) {
    Map<FieldOverride.MapToEnum, Long> observedMapToCounts = getObservedMapToCounts(caseRecordType);
    // Loops over all enum values rather than the observed keys, so required values with no
    // occurrences are still checked as count zero.
    for (FieldOverride.MapToEnum mapToEnumValue : FieldOverride.MapToEnum.values()) {
      countValidatorMapForCaseRecord.get(mapToEnumValue).validateCount(observedMapToCounts, report);
    }
  }

  private void validateMapToValuesForEvent(RecordType eventRecordType, ValidationReport report) {
    Map<FieldOverride.MapToEnum, Long> observedMapToCounts = getObservedMapToCounts(eventRecordType);
    for (FieldOverride.MapToEnum mapToEnumValue : FieldOverride.MapToEnum.values()) {
      countValidatorMapForEventRecord.get(mapToEnumValue).validateCount(observedMapToCounts, report);
    }
  }

  /**
   * Get a map of the counts of the observed "map to" values
   * @param caseOrEventRecordType either the case record type or the event record type
   *
   * @return a map of the counts of the observed "map to" values
   */
  private Map<FieldOverride.MapToEnum, Long> getObservedMapToCounts(RecordType caseOrEventRecordType) {
    // Duplicates are kept in the list so they can be counted.
    List<FieldOverride.MapToEnum> observedMapToValues = new ArrayList<>();
    addMapToEnumsRecursively(caseOrEventRecordType, observedMapToValues);
    // Groups equal values and counts them: [CASE_ID, ACTIVITY, CASE_ID] becomes {CASE_ID=2,
    // ACTIVITY=1}. A null mapTo would make groupingBy throw a NullPointerException, because it
    // rejects null keys.
    return observedMapToValues.stream().collect(Collectors.groupingBy((x) -> x, Collectors.counting()));
  }

  /**
   * Recursively add all of the "map to" values found in the record type to the provided observedMapToValues list.
   * @param recordType a case or an event record type or a related record type
   * @param mapToEnums a list to add the observed "map to" values to
   */
  private void addMapToEnumsRecursively(RecordType recordType, List<FieldOverride.MapToEnum> mapToEnums) {
    // A null field override list or relationship list is treated as empty.
    List<FieldOverride> fieldOverrides = recordType.getFieldOverrides();
    if (fieldOverrides != null) {
      fieldOverrides.forEach(x -> mapToEnums.add(x.getMapTo()));
    }

    List<RecordTypeRelationship> relationships = recordType.getRelationships();
    if (relationships != null) {
      // Descends depth-first into related record types and merges their values into the same list,
      // so a mapping on a related record type counts toward the root record's totals.
      relationships.forEach(x -> addMapToEnumsRecursively(x.getRecordType(), mapToEnums));
    }
  }
}
