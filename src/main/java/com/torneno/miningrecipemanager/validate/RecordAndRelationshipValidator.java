/*
 * Checks a mining recipe's record types, their field references and relationships against the
 * stored replicated record types. Each failed check adds a RecipeError to the caller's
 * ValidationReport instead of stopping at the first failure. validateRecordAndRelationship is the
 * single entry point: it fetches the stored record types and the requested relationships once,
 * then reuses those lists for the existence, field, relationship and case-to-event checks.
 * Missing-UUID checks all go through addErrorToReportForNonExistingUuidsInDb, so each such error
 * names every offending UUID in one comma-joined string.
 */
package com.torneno.miningrecipemanager.validate;

import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_DUPLICATE_EXCLUDED_FIELD_UUID;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_FIELD_OVERRIDE_OVERLAPS_EXCLUDED_FIELD_UUIDS;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_INVALID_CASE_TO_EVENT_RELATIONSHIP;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_INVALID_RECORD_TYPE_RELATIONSHIP;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_FIELD;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_RELATIONSHIP;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_TOO_MANY_EXCLUDED_FIELD_UUIDS;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.RecordType;
import com.torneno.miningrecipemanager.generated.model.RecordTypeRelationship;
import com.torneno.record.domain.RecordTypeUniqueIdentifier;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.collections.CollectionUtils;

public class RecordAndRelationshipValidator {

    /**
     * Source of stored record types looked up by UUID; any recipe UUID it does not return is
     * treated as nonexistent.
     */
    private final ReplicatedRecordTypeLookup recordTypeLookup;
    private final RecordRelationshipCfgService relationshipCfgService;
    /**
     * Upper bound on excludedFieldUuids per record type: 100 entries pass, while 101 entries
     * produce an error carrying 101 and 100.
     */
    public static final int MAX_EXCLUDED_FIELD_UUIDS = 100;

    public RecordAndRelationshipValidator(ReplicatedRecordTypeLookup recordTypeLookup, RecordRelationshipCfgService relationshipCfgService) {
        this.recordTypeLookup = recordTypeLookup;
        this.relationshipCfgService = relationshipCfgService;
    }

    /**
     * The case and event types are matched only among types fetched for recordTypesInMiningRecipe.
     * If either UUID is absent from that set, or from storage, the case-to-event check at the end
     * is skipped.
     */
    public void validateRecordAndRelationship(ValidationReport report, Set<RecordType> recordTypesInMiningRecipe, RecordType caseRecordType, RecordType eventRecordType,
            Set<String> recordTypeRelationshipUuids) {
        Set<String> recipeRecordUuids = recordTypesInMiningRecipe.stream().map(RecordType::getUuid).collect(Collectors.toSet());
        List<? extends SupportsReadOnlyReplicatedRecordType> fetchedRecordTypes = recordTypeLookup.getByUuids_readOnly(recipeRecordUuids);
        // The relationship lookup result is turned into a list through its spliterator so it can
        // be scanned later by validateRecordRelationshipIsNotCaseToEvent.
        List<ReadOnlyRecordRelationship> fetchedRelationships = StreamSupport.stream(relationshipCfgService.getByUuids(recordTypeRelationshipUuids).spliterator(), false).toList();
        Optional<? extends SupportsReadOnlyReplicatedRecordType> fetchedCaseRecordType = fetchedRecordTypes.stream().filter(record -> record.getUuid().equals(caseRecordType.getUuid())).findFirst();
        Optional<? extends SupportsReadOnlyReplicatedRecordType> fetchedEventRecordType = fetchedRecordTypes.stream().filter(record -> record.getUuid().equals(eventRecordType.getUuid())).findFirst();

        // Missing record types are reported once for the whole recipe. The loop below then skips
        // field and relationship checks for any type that was not found, so a missing type yields
        // only this error.
        validateRecordTypeExistenceInDb(fetchedRecordTypes, recipeRecordUuids, report);

        recordTypesInMiningRecipe.forEach(recipeRecord -> {
            Optional<? extends SupportsReadOnlyReplicatedRecordType> fetchedRecordType = fetchedRecordTypes.stream()
                    .filter(record -> record.getUuid().equals(recipeRecord.getUuid())).findFirst();
            List<String> excludedFieldUuids = recipeRecord.getExcludedFieldUuids();
            // Field overrides and excluded fields are merged into one set, so each referenced
            // field UUID is checked against the stored fields once even when it appears in both
            // lists. The overlap itself is reported separately.
            Set<String> fieldUuidsToValidate = new HashSet<>();
            if (!CollectionUtils.isEmpty(recipeRecord.getFieldOverrides())) {
                List<String> fieldOverrideUuids = recipeRecord.getFieldOverrides().stream().map(FieldOverride::getFieldUuid).toList();
                fieldUuidsToValidate.addAll(fieldOverrideUuids);
            }
            if (!CollectionUtils.isEmpty(excludedFieldUuids)) {
                fieldUuidsToValidate.addAll(excludedFieldUuids);
                // The override list may be null or empty here; the helper guards it before
                // computing overlaps.
                checkForOtherExcludedFieldUuidValidations(excludedFieldUuids, recipeRecord.getFieldOverrides(), report);
            }

            fetchedRecordType.ifPresent(
                    supportsReadOnlyReplicatedRecordType -> validateFieldWithRecordType(supportsReadOnlyReplicatedRecordType, report, fieldUuidsToValidate));

            if (!CollectionUtils.isEmpty(recipeRecord.getRelationships())) {
                fetchedRecordType.ifPresent(
                        supportsReadOnlyReplicatedRecordType -> validateRelationshipWithRecordType(supportsReadOnlyReplicatedRecordType, report, recipeRecord.getRelationships()));
            }
        });
        // Both types must have been found: if either is missing, its absence was already reported
        // above and there is no stored relationship data to compare.
        if (fetchedCaseRecordType.isPresent() && fetchedEventRecordType.isPresent()) {
            validateCaseToEventRelationship(report, caseRecordType, eventRecordType, fetchedRelationships, fetchedCaseRecordType.get(), fetchedEventRecordType.get());
        }
    }

    private void validateCaseToEventRelationship(ValidationReport report, RecordType caseRecordType, RecordType eventRecordType,
            List<ReadOnlyRecordRelationship> fetchedRelationships, SupportsReadOnlyReplicatedRecordType fetchedCaseRecordType,
            SupportsReadOnlyReplicatedRecordType fetchedEventRecordType) {

        // The case type is matched by its stored numeric id and the event type by its recipe UUID,
        // matching how a relationship exposes source id and target UUID.
        validateRecordRelationshipIsNotCaseToEvent(fetchedRelationships, fetchedCaseRecordType.getId(), eventRecordType.getUuid(), report);

        // The one-to-many check runs only when both types carry overrides and each has exactly one
        // override mapped to CASE_ID. With zero or several CASE_ID overrides on either side,
        // nothing further is checked.
        if (!CollectionUtils.isEmpty(caseRecordType.getFieldOverrides()) && !CollectionUtils.isEmpty(eventRecordType.getFieldOverrides())) {

            List<FieldOverride> caseIdFieldOverride = caseRecordType.getFieldOverrides().stream().filter(fieldOverride ->
                    fieldOverride.getMapTo().equals(FieldOverride.MapToEnum.CASE_ID)).toList();

            List<FieldOverride> eventCaseIdFieldOverride = eventRecordType.getFieldOverrides().stream().filter(fieldOverride ->
                    fieldOverride.getMapTo().equals(FieldOverride.MapToEnum.CASE_ID)).toList();

            if (caseIdFieldOverride.size() == 1 && eventCaseIdFieldOverride.size() == 1) {
                validateCaseAndEventRecordWithOneToManyRelationshipForProvidedCaseIdOverrideFields(fetchedCaseRecordType, fetchedEventRecordType, caseIdFieldOverride.get(0),
                        eventCaseIdFieldOverride.get(0), report);
            }
        }
    }

    /**
     * Each requested relationship running from the case type to the event type is reported by its
     * own UUID, so two such relationships yield two errors.
     */
    private void validateRecordRelationshipIsNotCaseToEvent(List<ReadOnlyRecordRelationship> fetchedRelationships, Long caseRecordTypeId, String eventRecordTypeUuid,
            ValidationReport report) {
        for (ReadOnlyRecordRelationship fetchedRelationship : fetchedRelationships) {
            if (fetchedRelationship.getSourceRecordTypeId().equals(caseRecordTypeId) && fetchedRelationship.getTargetRecordTypeUuid().equals(eventRecordTypeUuid)) {
                report.addError(new RecipeError(MINING_RECIPE_VALIDATION_INVALID_RECORD_TYPE_RELATIONSHIP, fetchedRelationship.getUuid()));
            }
        }
    }

    private void validateRecordTypeExistenceInDb(List<? extends SupportsReadOnlyReplicatedRecordType> fetchedRecordTypes, Set<String> recordTypeUuidsFromRecipe,
            ValidationReport report) {
        Set<String> persistedRecordTypeUuids = fetchedRecordTypes.stream().map(RecordTypeUniqueIdentifier::getUuid).collect(Collectors.toSet());
        addErrorToReportForNonExistingUuidsInDb(persistedRecordTypeUuids, recordTypeUuidsFromRecipe, MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE, report);
    }

    /**
     * Recipe relationship UUIDs are compared with the relationships configured on the stored
     * record type itself, not with the separately fetched relationship list. Example: recipe [r1,
     * r2] against stored {r1} gives one error naming r2.
     */
    private void validateRelationshipWithRecordType(SupportsReadOnlyReplicatedRecordType recordType, ValidationReport report,
            List<RecordTypeRelationship> recordRelationships) {
        Set<String> fetchedRelationshipUuids = recordType.getRecordRelationshipCfgsReadOnly().stream().map(ReadOnlyRecordRelationship::getUuid).collect(Collectors.toSet());
        if (!recordRelationships.isEmpty()) {
            Set<String> recordRelationshipUuidsFromRecipe = recordRelationships.stream().map(RecordTypeRelationship::getRelationshipUuid).collect(Collectors.toSet());
            addErrorToReportForNonExistingUuidsInDb(fetchedRelationshipUuids, recordRelationshipUuidsFromRecipe, MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_RELATIONSHIP,
                    report);
        }
    }

    /**
     * Runs three independent checks: size over the limit, duplicates, and overlap with field
     * overrides. One list can therefore produce up to three errors, and the size error does not
     * stop the others.
     */
    private void checkForOtherExcludedFieldUuidValidations(List<String> excludedFieldUuids, List<FieldOverride> fieldOverrides, ValidationReport report) {
        if (excludedFieldUuids.size() > MAX_EXCLUDED_FIELD_UUIDS) {
            report.addError(new RecipeError(MINING_RECIPE_VALIDATION_TOO_MANY_EXCLUDED_FIELD_UUIDS, excludedFieldUuids.size(), MAX_EXCLUDED_FIELD_UUIDS));
        }

        // Example: ["a","b","a"] groups to {a=2, b=1}, leaving ["a"]. A UUID listed three times is
        // still named once, and the joined order follows map iteration rather than input order.
        List<String> duplicateUuids = excludedFieldUuids.stream()
                .collect(Collectors.groupingBy(str -> str, Collectors.counting()))  // Convert to Map<String, Long>
                .entrySet().stream()
                .filter(entry -> entry.getValue() > 1)  // Filter out unique elements
                .map(Map.Entry::getKey)
                .toList();
        if (!duplicateUuids.isEmpty()) {
            report.addError(new RecipeError(MINING_RECIPE_VALIDATION_DUPLICATE_EXCLUDED_FIELD_UUID, String.join(", ", duplicateUuids)));
        }

        if (!CollectionUtils.isEmpty(fieldOverrides)) {
            List<String> fieldOverrideUuids = fieldOverrides.stream().map(FieldOverride::getFieldUuid).toList();
            // retainAll runs on a copy, so the inputs stay unchanged. Overrides [x, y] with
            // exclusions [y, z] give "y", and an excluded UUID overridden twice appears twice.
            List<String> overlapUuidList = new ArrayList<>(fieldOverrideUuids);
            overlapUuidList.retainAll(excludedFieldUuids);
            if (!overlapUuidList.isEmpty()) {
                report.addError(new RecipeError(MINING_RECIPE_VALIDATION_FIELD_OVERRIDE_OVERLAPS_EXCLUDED_FIELD_UUIDS, String.join(",", overlapUuidList)));
            }
        }
    }


    /**
     * Reports, in one error, every recipe UUID absent from the persisted set; an empty recipe set
     * produces nothing. Because invalidUuids is a HashSet, the joined order is not the recipe
     * order.
     */
    private void addErrorToReportForNonExistingUuidsInDb(Set<String> persistedUuids, Set<String> uuidsFromRecipe, ErrorCode errorCodeToLogWhenValidationFails,
            ValidationReport report) {
        Set<String> invalidUuids = uuidsFromRecipe.stream().filter(uuid -> !persistedUuids.contains(uuid)).collect(Collectors.toSet());
        if (!invalidUuids.isEmpty()) {
            report.addError(new RecipeError(errorCodeToLogWhenValidationFails, String.join(", ", invalidUuids)));
        }
    }

    private void validateFieldWithRecordType(SupportsReadOnlyReplicatedRecordType recordType, ValidationReport report, Set<String> fieldUuidsToValidate) {
        Set<String> fieldUuidsDB = recordType.getRecordFieldsReadOnly().stream().map(ReadOnlyRecordSourceField::getUuid).collect(Collectors.toSet());
        addErrorToReportForNonExistingUuidsInDb(fieldUuidsDB, fieldUuidsToValidate, MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_FIELD, report);
    }

    /**
     * Searches the case type's stored ONE_TO_MANY relationships that target the event type. A
     * match needs its source field to equal the case CASE_ID override field and its target field
     * to equal the event CASE_ID override field. Without a match, one error names both type UUIDs
     * and CASE_ID; the loop keeps scanning after a hit, which does not change the outcome.
     */
    private void validateCaseAndEventRecordWithOneToManyRelationshipForProvidedCaseIdOverrideFields(SupportsReadOnlyReplicatedRecordType casesRtd, SupportsReadOnlyReplicatedRecordType eventRtd,
            FieldOverride caseIdFieldOverride, FieldOverride eventCaseIdFieldOverride, ValidationReport report) {
        boolean found1toManyRelationshipWithProvidedFieldOverride = false;
        List<ReadOnlyRecordRelationship> casesRelationships = casesRtd.getRecordRelationshipCfgsReadOnly().stream()
                .filter(relationship -> relationship.getTargetRecordTypeUuid().equals(eventRtd.getUuid()) && relationship.getRelationshipType() == RelationshipType.ONE_TO_MANY)
                .toList();
        for (ReadOnlyRecordRelationship relationship : casesRelationships) {
            String sourceFieldUuid = relationship.getSourceRecordTypeFieldUuid();
            String targetFieldUuid = relationship.getTargetRecordTypeFieldUuid();
            if (caseIdFieldOverride.getFieldUuid().equals(sourceFieldUuid) && eventCaseIdFieldOverride.getFieldUuid().equals(targetFieldUuid)) {
                found1toManyRelationshipWithProvidedFieldOverride = true;
            }
        }
        if (!found1toManyRelationshipWithProvidedFieldOverride) {
            report.addError(new RecipeError(MINING_RECIPE_VALIDATION_INVALID_CASE_TO_EVENT_RELATIONSHIP,
                    casesRtd.getUuid(), eventRtd.getUuid(), FieldOverride.MapToEnum.CASE_ID));

        }

    }

}
