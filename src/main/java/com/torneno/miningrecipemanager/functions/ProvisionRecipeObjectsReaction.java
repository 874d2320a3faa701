/*
 * Exposes recipe provisioning as an expression function keyed provisionMiningRecipeObjects. Each
 * call checks that the caller is a system administrator and that the feature is on, reads exactly
 * one argument as recipe JSON, hands it to the recipe manager and turns the returned report into a
 * nested map. The outer map carries an errorReason string classified from the distinct error codes
 * by getErrorReason. The inner visibleResultsMap carries the failure flag and the deduplicated
 * codes and localized messages.
 */
package com.torneno.miningrecipemanager.functions;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.manager.MiningRecipeManager;
import com.torneno.miningrecipemanager.manager.RecipeReport;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.HashSet;
import java.util.Set;

// Reaction that provisions mining process objects from a JSON recipe and returns the error summary as a map
public class ProvisionRecipeObjectsReaction implements ReactionFunction {

  private static final String PROVISION_MINING_RECIPE_OBJECTS = "provisionMiningRecipeObjects";

  private final transient MiningRecipeManager miningRecipeManager;
  private final transient SecurityContextProvider securityContextProvider;
  private final transient ServiceContextProvider serviceContextProvider;
  private final transient FeatureToggleConfiguration featureToggleConfiguration;

  /**
   * Coarse category of a failed run, derived from its error codes; a run with no errors gets no
   * category.
   */
  enum ErrorReason {
    SERVER, REQUEST_SYNTAX, REQUEST_DATA, UNAUTHORIZED
  }

  public ProvisionRecipeObjectsReaction(FeatureToggleConfiguration featureToggleConfiguration, MiningRecipeManager miningRecipeManager,
      SecurityContextProvider securityContextProvider, ServiceContextProvider serviceContextProvider) {
    this.featureToggleConfiguration = featureToggleConfiguration;
    this.miningRecipeManager = miningRecipeManager;
    this.securityContextProvider = securityContextProvider;
    this.serviceContextProvider = serviceContextProvider;
  }

  @Override
  public String getKey() {
    return PROVISION_MINING_RECIPE_OBJECTS;
  }

  @Override
  public Value activate(Value[] values) {
    // Both access checks throw before any argument is read, so a rejected caller gets an exception
    // instead of a result map.
    SecurityContext securityContext = this.securityContextProvider.get();
    if (!securityContext.isSysAdmin()) {
      throw new AppianRuntimeException(
          ErrorCode.INSUFFICIENT_PRIVILEGES,
          securityContext.getUserRef().getUsername());
    }
    // The call is allowed when either toggle is on; it fails only when both are off.
    if (!this.featureToggleConfiguration.isCommunityEditionInstanceEnabled()
        && !this.featureToggleConfiguration.enableAppianEngineeringFeatures()) {
      throw new AppianRuntimeException(ErrorCode.MINING_RECIPE_FEATURE_DISABLED);
    }
    ServiceContext serviceContext = this.serviceContextProvider.get();
    // Exactly one argument is required; any other count throws before the manager is called.
    ParameterCountException.check(values, 1, 1);
    String jsonRecipe = values[0].toString();
    RecipeReport recipeReport = this.miningRecipeManager.createMiningProcessEntities(jsonRecipe);
    // Sets drop repeats, so two errors with the same code yield one code entry, and HashSet gives
    // no defined order in the output lists.
    Set<String> errorCodeStrings = new HashSet<>();
    Set<String> errorMessages = new HashSet<>();
    for (RecipeError recipeError : recipeReport.getErrors().toList()) {
      errorCodeStrings.add(recipeError.getErrorCode().toString());
      // Messages use the service context locale, whereas the manager logs the same errors in the
      // JVM default locale.
      errorMessages.add(recipeError.getLocalizedErrorMessage(serviceContext.getLocale()));
    }
    ErrorReason errorReason = getErrorReason(errorCodeStrings);
    // With no errors the reason is null and is sent as an empty string; errorOccurred comes from
    // isSuccess, not from the error count.
    return Type.MAP.valueOf(
        new FluentImmutableDictionary()
            .put("errorReason", Type.STRING.valueOf(errorReason == null ? "" : errorReason.toString()))
            .put("visibleResultsMap", Type.MAP.valueOf(
                new FluentImmutableDictionary()
                    .put("errorOccurred", recipeReport.isSuccess() ? Value.FALSE : Value.TRUE)
                    .put("errorCodes", Type.LIST_OF_STRING.valueOf(errorCodeStrings.toArray(new String[0])))
                    .put("errorMessages", Type.LIST_OF_STRING.valueOf(errorMessages.toArray(new String[0])))
                    .toImmutableDictionary()))
            .toImmutableDictionary());
  }

  ErrorReason getErrorReason(Set<String> errorCodeStrings) {
    ErrorReason errorReason = null;
    if (!errorCodeStrings.isEmpty()) {
      Set<String> serverReasonErrorCodes = Set.of(
          ErrorCode.MINING_RECIPE_VALIDATION_GENERIC_PROBLEM.toString(),
          ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE.toString(),
          ErrorCode.MINING_RECIPE_PROVISIONING_FAILED_TO_SYNC.toString()
      );

      Set<String> syntaxReasonErrorCodes = Set.of(
          ErrorCode.MINING_RECIPE_VALIDATION_JSON_SYNTAX_PROBLEM.toString()
      );

      Set<String> unauthorizedReasonErrorCodes = Set.of(
          ErrorCode.MINING_RECIPE_FEATURE_DISABLED.toString()
      );

      // Each category set is intersected with a copy of the run's codes; a non-empty intersection
      // means at least one code of that category occurred.
      Set<String> unauthorizedIntersection = new HashSet<>(errorCodeStrings);
      unauthorizedIntersection.retainAll(unauthorizedReasonErrorCodes);

      Set<String> serverIntersection = new HashSet<>(errorCodeStrings);
      serverIntersection.retainAll(serverReasonErrorCodes);

      Set<String> syntaxIntersection = new HashSet<>(errorCodeStrings);
      syntaxIntersection.retainAll(syntaxReasonErrorCodes);

      // Categories are checked in fixed priority: feature disabled, then server, then syntax, and
      // anything else counts as request data. For example, codes {JSON_SYNTAX_PROBLEM,
      // PROVISIONING_GENERIC_FAILURE} give SERVER, and a single unlisted code gives REQUEST_DATA.
      if (!unauthorizedIntersection.isEmpty()) {
        errorReason = ErrorReason.UNAUTHORIZED;
      } else if (!serverIntersection.isEmpty()) {
        errorReason = ErrorReason.SERVER;
      } else if (!syntaxIntersection.isEmpty()) {
        errorReason = ErrorReason.REQUEST_SYNTAX;
      } else {
        errorReason = ErrorReason.REQUEST_DATA;
      }
    }
    return errorReason;
  }
}
