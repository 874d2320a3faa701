/*
 * Checks the user and group role lists of a mining recipe. Each list is checked for the
 * community-edition toggle, a size limit, uniqueness and existence, then viewers and analysts are
 * checked for shared entries. validateRoleMapSecurity runs the user pair and then the group pair,
 * appending every failure to the caller's ValidationReport instead of throwing, so one recipe can
 * collect several errors. Users are resolved through UserService in one batch call, while groups
 * are looked up one at a time through ExtendedGroupService.
 */
package com.torneno.miningrecipemanager.validate;

import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP_GROUPS;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_DUPLICATE_GROUPS;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_DUPLICATE_USERS;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_GROUPS_DOES_NOT_EXIST;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_NOT_COMMUNITY_EDITION;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_TOO_MANY_GROUPS;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_TOO_MANY_USERS;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_RECIPE_VALIDATION_USERS_DOES_NOT_EXIST;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.UserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RoleMapSecurityValidator {

    /**
     * Limits apply per list, so analysts and viewers may each hold up to 10 entries; 11 entries
     * give an error carrying 11 and 10.
     */
    public static final int MAX_ALLOWED_USERS = 10;
    public static final int MAX_ALLOWED_GROUPS = 10;
    private final UserService userService;
    private final FeatureToggleConfiguration featureToggleConfiguration;
    private final ExtendedGroupService extendedGroupService;

    public RoleMapSecurityValidator(UserService userService, FeatureToggleConfiguration featureToggleConfiguration, ExtendedGroupService extendedGroupService) {
        this.userService = userService;
        this.featureToggleConfiguration = featureToggleConfiguration;
        this.extendedGroupService = extendedGroupService;
    }

    /**
     * The JSON field name passed with each list is what the errors cite, so analyst and viewer
     * errors can be told apart. The overlap checks run even when the edition check failed.
     */
    public void validateRoleMapSecurity(MiningRecipe miningRecipe, ValidationReport report) {
        validateMiningRecipeUserList(miningRecipe.getProcessAnalystUsernames(), OpenApiSchemaConstants.MiningRecipe__processAnalystUsernames, report);
        validateMiningRecipeUserList(miningRecipe.getProcessViewerUsernames(), OpenApiSchemaConstants.MiningRecipe__processViewerUsernames, report);
        validateNoViewerAnalystOverlap(miningRecipe.getProcessViewerUsernames(), miningRecipe.getProcessAnalystUsernames(), report, false);

        validateMiningRecipeGroups(miningRecipe.getProcessAnalystGroupUuids(), OpenApiSchemaConstants.MiningRecipe__processAnalystGroupUuids, report);
        validateMiningRecipeGroups(miningRecipe.getProcessViewerGroupUuids(), OpenApiSchemaConstants.MiningRecipe__processViewerGroupUuids, report);
        validateNoViewerAnalystOverlap(miningRecipe.getProcessViewerGroupUuids(), miningRecipe.getProcessAnalystGroupUuids(), report, true);
    }

    private void validateMiningRecipeUserList(List<String> usernames, String jsonFieldName, ValidationReport report) {
        // A null list counts as empty, and empty lists skip every check, including the edition
        // toggle.
        int numUsers = usernames == null ? 0 : usernames.size();
        if (numUsers > 0) {
            // On a non-community-edition instance, any non-empty list gets only this error; the
            // count, duplicate and existence checks are skipped.
            if (!featureToggleConfiguration.isCommunityEditionInstanceEnabled()) {
                report.addError(new RecipeError(MINING_RECIPE_VALIDATION_NOT_COMMUNITY_EDITION, jsonFieldName));
            } else {
                if (numUsers > MAX_ALLOWED_USERS) {
                    report.addError(new RecipeError(MINING_RECIPE_VALIDATION_TOO_MANY_USERS, jsonFieldName, numUsers, MAX_ALLOWED_USERS));
                }
                // Duplicates are detected by size: ["ann","bob","ann"] becomes a set of 2 against
                // a list of 3. That gives one error naming the field but not the username.
                HashSet<String> duplicateCheckHashSet = new HashSet<>(usernames);
                if (usernames.size() != duplicateCheckHashSet.size()) {
                    // Found duplicate username(s)
                    report.addError(new RecipeError(MINING_RECIPE_VALIDATION_DUPLICATE_USERS, jsonFieldName));
                }
                // Existence is still checked when the count or duplicate checks failed, so one
                // list can produce three errors.
                validateUsersExist(usernames, jsonFieldName, report);
            }
        }
    }

    /**
     * Same flow as the user-list check, applied to group UUIDs with the group limit.
     */
    private void validateMiningRecipeGroups(List<String> groupUuids, String jsonFieldName, ValidationReport report) {
        int numGroupUuids = groupUuids == null ? 0 : groupUuids.size();
        if (numGroupUuids > 0) {
            if (!featureToggleConfiguration.isCommunityEditionInstanceEnabled()) {
                report.addError(new RecipeError(MINING_RECIPE_VALIDATION_NOT_COMMUNITY_EDITION, jsonFieldName));
            } else {
                if (numGroupUuids > MAX_ALLOWED_GROUPS) {
                    report.addError(new RecipeError(MINING_RECIPE_VALIDATION_TOO_MANY_GROUPS, jsonFieldName, numGroupUuids, MAX_ALLOWED_GROUPS));
                }
                HashSet<String> duplicateCheckHashSet = new HashSet<>(groupUuids);
                if (groupUuids.size() != duplicateCheckHashSet.size()) {
                    // Found duplicate uuids(s)
                    report.addError(new RecipeError(MINING_RECIPE_VALIDATION_DUPLICATE_GROUPS, jsonFieldName));
                }
                validateGroupsExist(groupUuids, jsonFieldName, report);
            }
        }
    }

    private void validateUsersExist(List<String> usernames, String jsonFieldName, ValidationReport report) {
        // Result codes are read by position, so code i is taken to describe usernames.get(i), and
        // a code of -1 marks that user as missing. Example: ["ann","bob"] with codes [0,-1]
        // reports "bob".
        ResultList resultList = userService.getUsersList(usernames.toArray(new String[0]));
        Integer[] resultCodes = resultList.getResultCodes();
        List<String> invalidUsers = new ArrayList<>();
        for (int i = 0; i < resultCodes.length; i++) {
            if (resultCodes[i] == -1) {
                invalidUsers.add(usernames.get(i));
            }
        }
        if (!invalidUsers.isEmpty()) {
            report.addError(new RecipeError(MINING_RECIPE_VALIDATION_USERS_DOES_NOT_EXIST, jsonFieldName, String.join(", ", invalidUsers)));
        }
    }

    /**
     * Each group is fetched individually. An InvalidGroupException marks the group missing, and
     * all missing UUIDs are reported together at the end. A PrivilegeException instead adds a
     * generic-failure error for that group, and the group is not listed as missing.
     */
    private void validateGroupsExist(List<String> groupUuids, String jsonFieldName, ValidationReport report) {
        List<String> invalidGroupUuids = new ArrayList<>();
        groupUuids.forEach(groupUuid -> {
            try {
                extendedGroupService.getGroup(groupUuid);
            } catch (InvalidGroupException e) {
                invalidGroupUuids.add(groupUuid);
            } catch (PrivilegeException e) {
                report.addError(new RecipeError(MINING_RECIPE_PROVISIONING_GENERIC_FAILURE, e));
            }
        });

        if (!invalidGroupUuids.isEmpty()) {
            report.addError(new RecipeError(MINING_RECIPE_VALIDATION_GROUPS_DOES_NOT_EXIST, jsonFieldName, String.join(", ", invalidGroupUuids)));
        }

    }

    /**
     * Null on either side skips the check. Example: viewers [a, b] and analysts [b] intersect in
     * [b], giving one overlap error that names the two fields but not b.
     */
    private void validateNoViewerAnalystOverlap(List<String> viewers, List<String> analysts, ValidationReport report, boolean isForGroup) {
        if (viewers == null || analysts == null) {
            return;
        }

        List<String> intersection = new ArrayList<>(viewers);
        intersection.retainAll(analysts);
        if (!intersection.isEmpty()) {
            if (isForGroup) {
                addOverlapErrorForGroups(report);
            } else {
                addOverlapErrorForUsers(report);
            }
        }
    }

    private void addOverlapErrorForUsers(ValidationReport report) {
        report.addError(new RecipeError(MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP, OpenApiSchemaConstants.MiningRecipe__processViewerUsernames, OpenApiSchemaConstants.MiningRecipe__processAnalystUsernames));
    }

    private void addOverlapErrorForGroups(ValidationReport report) {
        report.addError(new RecipeError(MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP_GROUPS, OpenApiSchemaConstants.MiningRecipe__processViewerGroupUuids, OpenApiSchemaConstants.MiningRecipe__processAnalystGroupUuids));
    }
}
