/*
 * Unchecked exception that hands the partly filled ProvisioningReport to the caller, so the
 * failing step's result and error can be read.
 */
package com.torneno.miningrecipemanager.provision;

public class ProvisioningException extends RuntimeException {
    private ProvisioningReport provisioningReport;

    public ProvisioningException(ProvisioningReport provisioningReport) {
        this.provisioningReport = provisioningReport;
    }

    public ProvisioningReport getProvisioningReport() {
        return provisioningReport;
    }
}
