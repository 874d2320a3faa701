/*
 * Parses recipe JSON into a MiningRecipe; on failure it records one error in the report and
 * returns empty. The thrown exception is offered to a fixed list of adapters in order, and the
 * first adapter that returns a RecipeError wins. Otherwise a JsonSyntaxException becomes a syntax
 * error and any other exception a generic one.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ParseJsonRecipeUtil {
  /**
   * Order matters because the first match is used; each pattern has one capture group for the
   * offending field or value, except the last adapter, which needs the exact message multiple
   * points.
   */
  private final List<ThirdPartyLibraryExceptionAdapter> thirdPartyLibraryExceptionAdapters = List.of(
          new SingleParameterPatternBasedExceptionAdapter(ErrorCode.MINING_RECIPE_VALIDATION_MISSING_REQUIRED_FIELD, IllegalArgumentException.class, "The required field `([^`]+)` is not found"),
          new SingleParameterPatternBasedExceptionAdapter(ErrorCode.MINING_RECIPE_VALIDATION_NOT_A_JSON_PRIMITIVE, IllegalArgumentException.class, "Expected the field `([^`]+)` to be a primitive type in the JSON string"),
          new SingleParameterPatternBasedExceptionAdapter(ErrorCode.MINING_RECIPE_VALIDATION_NOT_A_JSON_ARRAY, IllegalArgumentException.class, "Expected the field `([^`]+)` to be an array in the JSON"),
          new SingleParameterPatternBasedExceptionAdapter(ErrorCode.MINING_RECIPE_VALIDATION_UNRECOGNIZED_ENUM_VALUE, JsonSyntaxException.class, "Unexpected value '([^']+)'"),
          new SingleParameterPatternBasedExceptionAdapter(ErrorCode.MINING_RECIPE_VALIDATION_NUMBER_FORMAT_PROBLEM, NumberFormatException.class, "For input string: \"([^']+)\""),
          new NoParameterPatternBasedExceptionAdapter(ErrorCode.MINING_RECIPE_VALIDATION_DECIMAL_MULTIPLE_POINTS, NumberFormatException.class, "multiple points"));

  public Optional<MiningRecipe> parseRecipe(String recipeJson, ValidationReport report) {
    try {
      // Catches every Exception because the adapters expect IllegalArgumentException,
      // JsonSyntaxException and NumberFormatException, and anything else must still become a
      // report error.
      return Optional.of(MiningRecipe.fromJson(recipeJson));
    } catch (Exception e) {
      Optional<RecipeError> recipeError = convertThirdPartyLibraryErrorIntoRecipeError(e);

      if (recipeError.isPresent()) {
        report.addError(recipeError.get());
      } else if (e instanceof JsonSyntaxException) {
        report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_JSON_SYNTAX_PROBLEM, e));
      } else {
        report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_GENERIC_PROBLEM, e));
      }
    }
    return Optional.empty();
  }

  /**
   * Extracts a more-specific error than the raw generic exception, using the first adapter that recognizes it.
   */
  private Optional<RecipeError> convertThirdPartyLibraryErrorIntoRecipeError(final Exception e) {
    // Each adapter returns null when it does not recognise the exception; the nulls are filtered
    // out, and findFirst stops at the first match.
    return thirdPartyLibraryExceptionAdapters
            .stream()
            .map(adapter -> adapter.getRecipeErrorFromException(e))
            .filter(Objects::nonNull)
            .findFirst();
  }
}
