package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is an implementation of ThirdPartyLibraryExceptionAdapter that maps exceptions to a RecipeError using a regular expression.
 * The Error Code for the mapped error is static, and the input to this class is parsed for one parameter (that will format into ErrorCode).
 * It is possible to define an expected Exception type for which to limit the scope of the provided pattern.
 */
public class SingleParameterPatternBasedExceptionAdapter implements ThirdPartyLibraryExceptionAdapter {

    private final ErrorCode errorCode;
    private final Class<? extends Exception> expectedExceptionType;
    private final Pattern patternWithOneMatch;

    /**
     * The pattern is compiled once here. It needs at least one capturing group, otherwise group(1)
     * throws once a message matches.
     */
    public SingleParameterPatternBasedExceptionAdapter(ErrorCode errorCode, Class<? extends Exception> expectedExceptionType, String patternWithOneMatch) {
        this.errorCode = errorCode;
        this.expectedExceptionType = expectedExceptionType;
        this.patternWithOneMatch = Pattern.compile(patternWithOneMatch);
    }

    @Override
    public RecipeError getRecipeErrorFromException(Exception e) {
        // A null expected type accepts any exception. Otherwise subclasses of the expected type
        // are accepted too.
        if (expectedExceptionType != null && !expectedExceptionType.isAssignableFrom(e.getClass())) {
            return null;
        }
        // String.valueOf turns a null message into "null", so the matcher never receives null.
        String message = String.valueOf(e.getMessage());
        Matcher m = patternWithOneMatch.matcher(message);
        // find() matches anywhere in the message, not only the whole string. Only the first
        // capturing group becomes the error parameter.
        return m.find() ? new RecipeError(errorCode, e, m.group(1)) : null;
    }
}
