package com.torneno.miningrecipemanager.provision.process;

import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.provision.ProvisionResult;

import java.util.Optional;

/**
 * Encapsulates the possible outcomes of ProcessProvisioner.
 * 1) successfully created a mining process
 * 2) failed to create a mining process; if we have a miningProcessId, then it was
 * a partial failure, otherwise we got no further than creating the recipe error.
 */
public final class ProvisionProcessResult extends ProvisionResult {
    /**
     * This is empty only for a failure created without a process id. A success always holds one.
     */
    private Optional<Long> miningProcessId;

    /**
     * Returns the process provisioning result of a successful
     * provisioning step.
     * @param miningProcessId id of the created mining process
     * @return result
     */
    public static ProvisionProcessResult createForSuccess(Long miningProcessId) {
        // A success must carry an id. Null is rejected here instead of producing an empty
        // Optional.
        PortablePreconditions.checkNotNull(miningProcessId);
        return new ProvisionProcessResult(miningProcessId);
    }

    /**
     * Returns the process provisioning result of a failed attempt
     * at creating a mining process.
     * @param recipeError the error that explains the failure
     * @return result
     */
    public static ProvisionProcessResult createForFailure(RecipeError recipeError) {
        // A null id gives an empty Optional, which marks a failure where no process exists.
        return new ProvisionProcessResult(recipeError, null);
    }

    /**
     * Returns the process provisioning result of a failed attempt
     * at creating the whole mining process. There must be a miningProcessId
     * present, in order to differentiate from a failure without one.
     * @param recipeError the error that explains the failure
     * @param miningProcessId id for the partially provisioned mining process
     * @return result
     */
    public static ProvisionProcessResult createForFailure(RecipeError recipeError, Long miningProcessId) {
        // Null is rejected here so that an empty Optional keeps meaning that no process was
        // created.
        PortablePreconditions.checkNotNull(miningProcessId);
        return new ProvisionProcessResult(recipeError, miningProcessId);
    }

    private ProvisionProcessResult(Long miningProcessId) {
        super();
        this.miningProcessId = Optional.of(miningProcessId);
    }
    private ProvisionProcessResult(RecipeError recipeError, Long miningProcessId) {
        super(recipeError);
        // ofNullable is used here, unlike of in the success constructor, so the one-argument
        // failure can pass null.
        this.miningProcessId = Optional.ofNullable(miningProcessId);
    }

    public Optional<Long> getMiningProcessId() {
        return miningProcessId;
    }
}
