/*
 * Collects RecipeError entries in insertion order and can also carry the mining recipe they relate
 * to. Validators append errors, and callers test hasErrors or read them as a stream.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Report used to indicate any collection of errors encountered during validation.
 */
public class ValidationReport {
    private List<RecipeError> errors;
    /**
     * Starts empty; setMiningRecipe needs a non-null recipe, since Optional.of rejects null.
     */
    private Optional<MiningRecipe> miningRecipe;

    public ValidationReport() {
        this.errors = new ArrayList<>();
        this.miningRecipe = Optional.empty();
    }

    public boolean hasErrors() {
        return errors.size() > 0;
    }

    public void addError(RecipeError error) {
        errors.add(error);
    }

    public Stream<RecipeError> getErrors() {
        return errors.stream();
    }

    public void setMiningRecipe(MiningRecipe miningRecipe) {
        this.miningRecipe = Optional.of(miningRecipe);
    }

    public Optional<MiningRecipe> getMiningRecipe() {
        return miningRecipe;
    }
}
