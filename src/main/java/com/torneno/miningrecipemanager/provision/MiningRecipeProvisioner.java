package com.torneno.miningrecipemanager.provision;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;

/**
 * MiningRecipeProvisionerImpl reports a failed stage by throwing ProvisioningException with the
 * partial report. A returned report is therefore always successful.
 */
public interface MiningRecipeProvisioner {


    /**
     * create a process and the views, kpis and exec dashboard tied to the process
     * @param miningRecipe typed recipe
     * @return ProvisioningReport which indicates successful/unsuccessful provisioning of each entity
     */
    ProvisioningReport provisionMiningProcessEntities(MiningRecipe miningRecipe)
            throws ProvisioningException, InsufficientPrivilegesException, ObjectNotFoundException;
}
