/*
 * Base type for one provisioning step's outcome: success is simply the absence of an error, and
 * the no-argument constructor is the success case.
 */
package com.torneno.miningrecipemanager.provision;

import com.torneno.miningrecipemanager.error.RecipeError;

import java.util.Optional;

public abstract class ProvisionResult {
    private final Optional<RecipeError> recipeError;

    public ProvisionResult(){
        this.recipeError = Optional.empty();
    }
    /**
     * Optional.of rejects null, so a failure must supply an error.
     */
    public ProvisionResult(RecipeError recipeError) {
        this.recipeError = Optional.of(recipeError);
    }

    public boolean isSuccess() {
        return recipeError.isEmpty();
    }

    public Optional<RecipeError> getError() {
        return recipeError;
    }
}
