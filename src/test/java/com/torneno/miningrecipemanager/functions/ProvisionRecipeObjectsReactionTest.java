/*
 * Checks the provisioning reaction apart from the manager's work. A parameter table fixes which
 * error reason wins when several error codes occur together. Platform variants show the guards
 * that throw before the manager runs and the community-edition path that passes them. The reaction
 * must be given exactly one argument.
 */
package com.torneno.miningrecipemanager.functions;

import static com.torneno.miningrecipemanager.TestPlatform.context;
import static com.torneno.miningrecipemanager.TestPlatform.platform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ProvisionRecipeObjectsReactionTest {
  /**
   * An empty object, not a valid recipe; every test using it is answered by a guard or the licence
   * before any parsing.
   */
  private static final Value[] RECIPE = {Type.STRING.valueOf("{}")};

  /**
   * Each row lists the codes present and the expected reason, showing the precedence UNAUTHORIZED,
   * then SERVER, then REQUEST_SYNTAX, then REQUEST_DATA; with no codes the reason is null.
   */
  static Stream<Arguments> errorReasons() {
    return Stream.of(
        Arguments.of("MINING_RECIPE_FEATURE_DISABLED MINING_RECIPE_PROVISIONING_FAILED_TO_SYNC "
            + "MINING_RECIPE_VALIDATION_JSON_SYNTAX_PROBLEM MINING_RECIPE_VALIDATION_BAD_VERSION", "UNAUTHORIZED"),
        Arguments.of("MINING_RECIPE_VALIDATION_GENERIC_PROBLEM MINING_RECIPE_VALIDATION_JSON_SYNTAX_PROBLEM", "SERVER"),
        Arguments.of("MINING_RECIPE_PROVISIONING_GENERIC_FAILURE MINING_RECIPE_VALIDATION_BAD_VERSION", "SERVER"),
        Arguments.of("MINING_RECIPE_PROVISIONING_FAILED_TO_SYNC", "SERVER"),
        Arguments.of("MINING_RECIPE_VALIDATION_JSON_SYNTAX_PROBLEM MINING_RECIPE_VALIDATION_BAD_VERSION", "REQUEST_SYNTAX"),
        Arguments.of("MINING_RECIPE_VALIDATION_BAD_VERSION MINING_VIEW_VALIDATION_TOO_MANY_VIEWS", "REQUEST_DATA"),
        Arguments.of("", null));
  }

  @ParameterizedTest
  @MethodSource("errorReasons")
  void theErrorReasonFollowsThePrecedenceOfTheErrorCodes(String errorCodes, String errorReason) {
    // Splitting the empty string gives a single empty token, which the filter drops so the last
    // row yields an empty set.
    Set<String> codes = Stream.of(errorCodes.split(" ")).filter(code -> !code.isEmpty()).collect(Collectors.toSet());
    // Built with null dependencies, since only the precedence lookup is exercised here.
    ProvisionRecipeObjectsReaction.ErrorReason reason = new ProvisionRecipeObjectsReaction(null, null, null, null).getErrorReason(codes);

    assertEquals(errorReason, reason == null ? null : reason.toString());
  }

  /**
   * A user who is not a system administrator, and a site without engineering features, each make
   * the reaction throw before the manager runs.
   */
  static Stream<Arguments> guards() {
    return Stream.of(
        Arguments.of(platform().put("currentUser", new JSONObject("{username: viewer.one, uuid: u-viewer, sysAdmin: false}")),
            ErrorCode.INSUFFICIENT_PRIVILEGES, "The user viewer.one does not have sufficient privileges to perform this action."),
        Arguments.of(platform().put("engineeringFeatures", false),
            ErrorCode.MINING_RECIPE_FEATURE_DISABLED, "Provisioning from mining recipes is not enabled on this site."));
  }

  @ParameterizedTest
  @MethodSource("guards")
  void theReactionIsForSystemAdministratorsOnSitesWithTheFeature(JSONObject platform, ErrorCode errorCode, String message) {
    try (AnnotationConfigApplicationContext context = context(platform)) {
      AppianRuntimeException thrown = assertThrows(AppianRuntimeException.class,
          () -> context.getBean(ProvisionRecipeObjectsReaction.class).activate(RECIPE));

      assertEquals(errorCode, thrown.getErrorCode());
      // The message is compared in full, so it must name the user as given on the platform.
      assertEquals(message, thrown.getMessage());
    }
  }

  @Test
  void aCommunityEditionSiteReachesTheManager() {
    // Community edition gets past the feature guard even without engineering features, and the
    // manager then refuses on the licence, giving UNAUTHORIZED in the result instead of a thrown
    // error.
    try (AnnotationConfigApplicationContext context = context(platform().put("engineeringFeatures", false).put("communityEdition", true))) {
      ImmutableDictionary result = (ImmutableDictionary) context.getBean(ProvisionRecipeObjectsReaction.class).activate(RECIPE).getValue();

      assertEquals("UNAUTHORIZED", result.get("errorReason").toString());
    }
  }

  @Test
  void theReactionTakesExactlyOneParameter() {
    try (AnnotationConfigApplicationContext context = context()) {
      ProvisionRecipeObjectsReaction reaction = context.getBean(ProvisionRecipeObjectsReaction.class);

      // Zero arguments and two arguments both fail the parameter count check.
      assertThrows(ParameterCountException.class, () -> reaction.activate(new Value[0]));
      assertThrows(ParameterCountException.class, () -> reaction.activate(new Value[] {RECIPE[0], RECIPE[0]}));
    }
  }
}
