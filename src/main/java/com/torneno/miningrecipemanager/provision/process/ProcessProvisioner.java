/*
 * Creates a mining process from a recipe and reports the outcome as a ProvisionProcessResult. It
 * walks the case record type tree and then the event record type tree breadth-first, collecting
 * selected fields per root and name overrides per field path into two shared maps. Those maps, the
 * record type UUIDs and a default sync schedule go to the load job service, which returns the new
 * process id. On community edition instances a role map built from the recipe's users and groups
 * is then set on that process. Any exception along the way is turned into a generic provisioning
 * failure result instead of being thrown.
 */
package com.torneno.miningrecipemanager.provision.process;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.fn.info.IsRemoteDevEnvironment;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.RecordType;
import com.torneno.miningrecipemanager.utils.SyncScheduleUtils;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.service.GroupService;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.refs.GroupRef;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.collections.CollectionUtils;

/**
 * Provisions a new mining process from a mining recipe.
 * Converts the recipe representation to an action create mining process,
 *  and invokes load job service to dispatch.
 * Sets mining process roleMap in case of CE based on the recipe.
 * Returns the id of the created mining process if successfully provisioned.
 */
public class ProcessProvisioner {
    /**
     * Collaborators supplied once through the constructor; the class keeps no other state, so all
     * per-call data lives in the maps built inside provisionProcess.
     */
    private final MiningLoadJobService miningLoadJobService;
    private final MiningProcessService miningProcessService;
    private final ReplicatedRecordTypeLookup recordTypeLookup;
    private final FeatureToggleClient featureToggleClient;
    private final FeatureToggleConfiguration featureToggleConfiguration;
    private final GroupService groupService;
    private final KdbRdbmsIdBinder kToRdbmsBinder;
    private final SettingsProvider settingsProvider;

    public ProcessProvisioner(
            MiningLoadJobService miningLoadJobService,
            ReplicatedRecordTypeLookup recordTypeLookup,
            MiningProcessService miningProcessService,
            FeatureToggleClient featureToggleClient,
            FeatureToggleConfiguration featureToggleConfiguration,
            GroupService groupService,
            KdbRdbmsIdBinder kToRdbmsBinder,
            SettingsProvider settingsProvider) {
        this.miningLoadJobService = miningLoadJobService;
        this.recordTypeLookup = recordTypeLookup;
        this.miningProcessService = miningProcessService;
        this.featureToggleClient = featureToggleClient;
        this.featureToggleConfiguration = featureToggleConfiguration;
        this.groupService = groupService;
        this.kToRdbmsBinder = kToRdbmsBinder;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Uses the recipe contents to create a new mining process,
     * provides an error if there are issues creating it.
     * Sets RoleMap if running on CE.
     * @param miningRecipe the recipe to create the mining process from
     * @return The result of creating the process: error object or id of created mining process
     */
    @SuppressFBWarnings("REC_CATCH_EXCEPTION")
    public ProvisionProcessResult provisionProcess(MiningRecipe miningRecipe) {
        // Everything, including role map setup after the process already exists, runs inside this
        // try, so failure results from here carry no process id.
        try {
            RecordType caseRT = miningRecipe.getCaseRecordType();
            RecordType eventRT = miningRecipe.getEventRecordType();

            // Gather data required for the load job to create a new mining process.
            Map<String, List<MiningUserSelectedField>> dataSourceUuidToFieldsMap = new HashMap<>();
            // Both traversals write into these same two maps: fields are keyed by root record type
            // UUID, so case and event fields stay in separate lists, while override paths from
            // both trees share one map.
            Map<String, String> fieldPathToFieldNameOverrideMap = new HashMap<>();
            // The case tree is walked before the event tree, so the override map already holds
            // every case override path when the event fields are checked against it.
            traverseRelatedRecordsFromRootAndUpdateFieldMaps(
                    caseRT,
                    fieldPathToFieldNameOverrideMap,
                    dataSourceUuidToFieldsMap);
            traverseRelatedRecordsFromRootAndUpdateFieldMaps(
                    eventRT,
                    fieldPathToFieldNameOverrideMap,
                    dataSourceUuidToFieldsMap);

            // Keys and values are read from the same unchanged HashMap one after the other, so
            // their iteration orders match and element i of the value list is the override for
            // path i of the key list.
            ImmutableDictionary fieldPathToFieldNameOverrideDict = new ImmutableDictionary(
                    Type.LIST_OF_STRING.valueOf(fieldPathToFieldNameOverrideMap.keySet().toArray(new String[0])),
                    Type.LIST_OF_STRING.valueOf(fieldPathToFieldNameOverrideMap.values().toArray(new String[0])));

            boolean isAceSite = featureToggleConfiguration.isCommunityEditionInstanceEnabled();
            boolean isRemoteDevSite = IsRemoteDevEnvironment.isRunningInRemoteDev(settingsProvider);
            boolean isDisableDefaultNightlySyncEnabled = featureToggleClient.isFeatureEnabled("ae.actionable-alerts.internal.disable-default-nightly-sync");
            // The schedule is active only when all three checks are false; for example a remote
            // dev site, or a community edition instance with the toggle off, still yields an
            // inactive default schedule.
            boolean isActivated = !isAceSite && !isRemoteDevSite && !isDisableDefaultNightlySyncEnabled;

            // Event provider and event record type UUID come before the case provider and case
            // record type UUID in this argument list, so swapping them would swap the roles of the
            // two record types.
            Long miningProcessId = miningLoadJobService.createMiningProcess(
                    miningRecipe.getProcessName(),
                    miningRecipe.getProcessDescription(),
                    MiningProcessProvider.MiningProcessProviderType.EVENT.getDataProviderFactoryUuid(),
                    miningRecipe.getEventRecordType().getUuid().toString(),
                    MiningProcessProvider.MiningProcessProviderType.CASE.getDataProviderFactoryUuid(),
                    miningRecipe.getCaseRecordType().getUuid().toString(),
                    dataSourceUuidToFieldsMap,
                    "",
                    "",
                    Collections.emptyList(),
                    fieldPathToFieldNameOverrideDict,
                    getDefaultSyncSchedule(isActivated),
                    ImmutableDictionary.empty());

            // CE based provisioning - set the roleMap for the mining process.
            if (featureToggleConfiguration.isCommunityEditionInstanceEnabled()) {
                // Group lookups in getRoleMapFromRecipe can throw, and at this point the process
                // has already been created by the load job service.
                RoleMap roleMap = getRoleMapFromRecipe(miningRecipe);

                // Only this branch touches miningProcessService; on other instances the process
                // keeps whatever access the load job service gave it.
                miningProcessService.setRoleMap(miningProcessId, roleMap, true);
            }

            return ProvisionProcessResult.createForSuccess(miningProcessId);
        }
        catch (Exception e) { // NOSONAR catch-all
            // The original exception is kept inside the RecipeError so callers can inspect the
            // cause behind the generic error code.
            return ProvisionProcessResult.createForFailure(
                    new RecipeError(
                            ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE,
                            e));
        }
    }

    /**
     * Delegates to SyncScheduleUtils; the flag decides whether the schedule it builds starts
     * activated.
     */
    public MiningSyncSchedule getDefaultSyncSchedule(boolean isActivated) {
        return SyncScheduleUtils.createDefaultSyncSchedule(isActivated);
    }

    /*
     * Pairs a record type with its field path; used in traverseRelatedRecordsFromRootAndUpdateFieldMaps
     */
    record RecordAndFieldPath(RecordType recordType, String fieldPath) { }

    /*
     * Performs a breadth-first traversal of related records
     *  from the input root record type in order to collect all relevant fields.
     * Updates the two input maps as it goes:
     * 1) Map(rootRecordTypeUuid, List(MiningUserSelectedField))
     * 2) Map(fieldPath, fieldNameOverride)
     * The former is required to know which fields to ingest for each Record,
     *  while the second specifies which fields should have their field name overridden in the mining process
     */
    private void traverseRelatedRecordsFromRootAndUpdateFieldMaps(
            RecordType rootRecordType,
            Map<String, String> fieldPathToFieldNameOverrideMap,
            Map<String, List<MiningUserSelectedField>> dataSourceUuidToFieldsMap)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Used as a FIFO queue: items are taken from index 0 and children appended at the end,
        // which gives breadth-first order; the root starts with an empty path.
        List<RecordAndFieldPath> recordsToTraverse = new ArrayList<>();
        recordsToTraverse.add(new RecordAndFieldPath(rootRecordType, ""));
        while (!recordsToTraverse.isEmpty()) {
            RecordAndFieldPath recordAndFieldPath = recordsToTraverse.remove(0);
            RecordType currentRecordType = recordAndFieldPath.recordType;
            // The prefix ends with a slash unless at the root; for a root child reached by
            // relationship r1 the prefix is "r1/", its child via r2 gets "r1/r2/", and a field f9
            // there has path "r1/r2/f9".
            String currentRelationshipPath =
                    (recordAndFieldPath.fieldPath.equals("")) ? ""
                            : recordAndFieldPath.fieldPath + "/";
            List<String> excludedFieldUuids = currentRecordType.getExcludedFieldUuids();
            // The root record type is passed through unchanged so every field found at any depth
            // is filed under the root's UUID, not under the related record's own UUID.
            updateFieldMaps(
                    rootRecordType,
                    currentRecordType,
                    currentRelationshipPath,
                    fieldPathToFieldNameOverrideMap,
                    dataSourceUuidToFieldsMap,
                    excludedFieldUuids);

            // Update recordsToTraverse with related records of current record (if any).
            if (currentRecordType.getRelationships() != null) {
                // Each child's path is this record's prefix plus the relationship UUID, so the
                // same record type reached through two relationships gets two distinct paths and
                // is visited twice.
                List<RecordAndFieldPath> relatedRecordsToTraverse = currentRecordType.getRelationships()
                    .stream()
                    .map(relationship ->
                        new RecordAndFieldPath(
                                relationship.getRecordType(),
                                currentRelationshipPath + relationship.getRelationshipUuid()))
                    .toList();
                recordsToTraverse.addAll(relatedRecordsToTraverse);
            }
        }
    }

    /*
     * Updates two maps passed into traverseRelatedRecordsFromRootAndUpdateFieldMaps:
     * 1) Map(rootRecordTypeUuid, List(MiningUserSelectedField))
     * 2) Map(fieldPath, fieldNameOverride)
     * The former is required to know which fields to ingest for each Record,
     *   while the second specifies which fields should have their field name overridden in the mining process
     */
    private void updateFieldMaps(
            RecordType rootRT,
            RecordType currentRT,
            String currentRelationshipPath,
            Map<String, String> fieldPathToFieldNameOverrideMap,
            Map<String, List<MiningUserSelectedField>> recordTypeUuidToFieldsMap,
            List<String> excludedFieldUuids)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Fields for this record are gathered here first and appended to the root's list in one
        // step at the end, overrides before the remaining fields.
        List<MiningUserSelectedField> miningUserFieldsToAdd = new ArrayList<>();
        // Update the two maps with field overrides from recipe first,
        // prioritize them over fields pulled from RecordType via recordTypeLookup.getByUuid_readOnly.
        List<FieldOverride> fieldOverrides = currentRT.getFieldOverrides();
        if (fieldOverrides != null) {
            for (FieldOverride fieldOverride: fieldOverrides) {
                // Paths are relative to the root, so override keys for nested records include the
                // relationship chain.
                String fieldPath = currentRelationshipPath + fieldOverride.getFieldUuid();
                String fieldName = fieldOverride.getFieldNameOverride();
                createMiningUserSelectedField(
                        currentRT,
                        fieldOverride.getFieldUuid(),
                        fieldPath,
                        fieldName,
                        getSemanticType(fieldOverride),
                        miningUserFieldsToAdd);
                // Recording the path here is what makes the later loop skip this field, so each
                // path is added once with the recipe's name and semantic type.
                fieldPathToFieldNameOverrideMap.put(fieldPath, fieldName);
            }
        }
        // Update the two maps with remaining fields from the RecordType.
        ImmutableList<ReadOnlyRecordSourceField> allFields = recordTypeLookup.getByUuid_readOnly(
                currentRT.getUuid()).getRecordFieldsReadOnly();
        // The looked-up list is an ImmutableList, so it is copied before removeIf can filter it.
        List<ReadOnlyRecordSourceField> mutableListOfAllFields = new ArrayList<>(allFields);
        if (!CollectionUtils.isEmpty(excludedFieldUuids)) {
            // Exclusions apply only to fields from the lookup; a field listed in the recipe's
            // overrides is still added even if its UUID is also excluded.
            mutableListOfAllFields.removeIf(candidate -> excludedFieldUuids.contains(candidate.getUuid()));
        }
        for (ReadOnlyRecordSourceField field : mutableListOfAllFields) {
            String fieldPath = currentRelationshipPath + field.getUuid();
            // The check uses the shared map, so it also skips paths recorded by overrides in an
            // earlier traversal.
            if (!fieldPathToFieldNameOverrideMap.containsKey(fieldPath)) {
                String fieldName = field.getFieldName();
                // Non-overridden fields get a semantic type derived from their stored type name,
                // parsed as a QName.
                MiningDataSemanticType semanticType = MiningDataUtils.getDefaultMiningDataSemanticForType(
                        Type.getType(QName.valueOf(field.getType())));
                createMiningUserSelectedField(
                        currentRT,
                        field.getUuid(),
                        fieldPath,
                        fieldName,
                        semanticType,
                        miningUserFieldsToAdd);
            }
        }
        // computeIfAbsent creates the root's list on the first record of a tree; later records of
        // the same tree append to it.
        List<MiningUserSelectedField> existingMiningUserFields =
                recordTypeUuidToFieldsMap.computeIfAbsent(rootRT.getUuid(), key -> new ArrayList<>());
        existingMiningUserFields.addAll(miningUserFieldsToAdd);
    }

    private void createMiningUserSelectedField(
            RecordType recordType,
            String fieldUuid,
            String fieldPath,
            String fieldName,
            MiningDataSemanticType semanticType,
            List<MiningUserSelectedField> fieldsListToUpdate) throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Only START or COMPLETE fields get a type here; for all other semantic types the value is
        // null.
        Type timestampSemanticFieldType = getFieldTypeIfTimestampSemantic(
                recordType.getUuid().toString(),
                fieldUuid,
                semanticType);
        MiningUserSelectedField miningUserSelectedField = MiningUserSelectedField.miningUserSelectedField(fieldPath, fieldName, semanticType, timestampSemanticFieldType, null);
        fieldsListToUpdate.add(miningUserSelectedField);
    }

    private Type getFieldTypeIfTimestampSemantic(
            String recordTypeUuid,
            String fieldUuid,
            MiningDataSemanticType semanticType) throws InsufficientPrivilegesException, ObjectNotFoundException {
        Type timestampSemanticFieldType = null;
        // Any other semantic type skips the second lookup and returns null.
        if (MiningDataSemanticType.START.equals(semanticType) || MiningDataSemanticType.COMPLETE.equals(semanticType)) {
            // Optional.get throws NoSuchElementException if the record type has no field with this
            // UUID, for example an override naming an absent field; provisionProcess turns that
            // into a failure result.
            timestampSemanticFieldType = Type.getType(QName.valueOf(recordTypeLookup.getByUuid_readOnly(recordTypeUuid)
                .getReadOnlyRecordFieldByUuid(fieldUuid)
                .get()
                .getType()));
        }
        return timestampSemanticFieldType;
    }

    private MiningDataSemanticType getSemanticType(FieldOverride fieldOverride) {
        // Maps recipe roles onto the mining model's names, e.g. ACTIVITY becomes ACTION and END
        // becomes COMPLETE; a null mapTo makes the switch throw NullPointerException.
        return switch (fieldOverride.getMapTo()) {
            case CASE_ID -> MiningDataSemanticType.CASE_ID;
            case ACTIVITY -> MiningDataSemanticType.ACTION;
            case START -> MiningDataSemanticType.START;
            case END -> MiningDataSemanticType.COMPLETE;
            case CATEGORICAL_ATTRIBUTE -> MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
            case NUMERIC_ATTRIBUTE -> MiningDataSemanticType.NUMERIC_ATTRIBUTE;
            case DESCRIPTIVE_ATTRIBUTE -> MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
            case EVENT_USER -> MiningDataSemanticType.EVENT_USER;
            case AUTOMATION_TYPE -> MiningDataSemanticType.AUTOMATION_TYPE;
        };
    }

    /**
     * Package-private; builds analyst and viewer assignments from usernames and group UUIDs,
     * treating a null list as no assignments.
     */
    RoleMap getRoleMapFromRecipe(MiningRecipe miningRecipe) {
        RoleMap.Builder roleMapBuilder = RoleMap.builder();
        if (miningRecipe.getProcessAnalystUsernames() != null) {
            miningRecipe.getProcessAnalystUsernames()
                    .forEach(username -> roleMapBuilder.users(Roles.MINING_PROCESS_ANALYST, username));
        }
        if (miningRecipe.getProcessViewerUsernames() != null) {
            miningRecipe.getProcessViewerUsernames()
                    .forEach(username -> roleMapBuilder.users(Roles.MINING_PROCESS_VIEWER, username));
        }

        // Group UUIDs from the recipe must resolve to existing groups.
        if (miningRecipe.getProcessAnalystGroupUuids() != null) {
            // Set.copyOf accepts duplicate UUIDs but throws NullPointerException on a null
            // element, before any group is checked.
            groupService.ensureGroupsExist(Set.copyOf(miningRecipe.getProcessAnalystGroupUuids()));
            Set<GroupRef> groupRefs = groupService.getGroupRefs(Sets.newHashSet(miningRecipe.getProcessAnalystGroupUuids()));
            // The binder returns a map keyed by Long; only its group refs are used for the role.
            Map<Long, GroupRef> kGroupRefsMap = kToRdbmsBinder.fromRdbmsGroupRefToK(groupRefs);
            roleMapBuilder.groups(Roles.MINING_PROCESS_ANALYST, kGroupRefsMap.values());
        }

        if (miningRecipe.getProcessViewerGroupUuids() != null) {
            groupService.ensureGroupsExist(Set.copyOf(miningRecipe.getProcessViewerGroupUuids()));
            Set<GroupRef> groupRefs = groupService.getGroupRefs(Sets.newHashSet(miningRecipe.getProcessViewerGroupUuids()));
            Map<Long, GroupRef> kGroupRefsMap = kToRdbmsBinder.fromRdbmsGroupRefToK(groupRefs);
            roleMapBuilder.groups(Roles.MINING_PROCESS_VIEWER, kGroupRefsMap.values());
        }

        // With every list null the result is an empty role map, which provisionProcess still sets
        // on the process.
        return roleMapBuilder.build();
    }
}
