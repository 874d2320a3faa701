package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;

/**
 * This is an interface for a function that converts an exception thrown by a third-party library to a RecipeError.
 * If the exceptionAdapter has no error associated with the exception, it may return null.
 */
public interface ThirdPartyLibraryExceptionAdapter {
    /**
     * Callers must treat a null result as "not recognised by this adapter".
     */
    public RecipeError getRecipeErrorFromException(Exception e);
}
