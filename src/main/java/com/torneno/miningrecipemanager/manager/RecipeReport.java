/*
 * Pairs a required validation report with an optional provisioning report and answers two
 * questions over them: whether the whole run succeeded and which errors occurred.
 */
package com.torneno.miningrecipemanager.manager;

import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.provision.ProvisioningReport;
import com.torneno.miningrecipemanager.validate.ValidationReport;

import java.util.Optional;
import java.util.stream.Stream;

/*
 * A container class which may contain information on the result of a single recipe
 * execution. In particular, it may hold the {@link ProvisioningReport} which describes
 * the work done and/or any errors that occurred during provisioning.
 */
public final class RecipeReport {
  private final ValidationReport validationReport;
  private final Optional<ProvisioningReport> provisioningReport;

  /**
   * Used when a run stops before provisioning; such a report is never successful because its
   * provisioning part is empty.
   */
  public static RecipeReport createFromFailedValidation(ValidationReport validationReport) {
    return new RecipeReport(validationReport, null);
  }

  public static RecipeReport create(ValidationReport validationReport, ProvisioningReport provisioningReport) {
    return new RecipeReport(validationReport, provisioningReport);
  }

  /**
   * Success needs all three: no validation errors, a provisioning report, and that report's own
   * success.
   */
  public boolean isSuccess() {
    return !this.validationReport.hasErrors()
        && this.provisioningReport.isPresent()
        && this.provisioningReport.get().isSuccess();
  }

  /**
   * Validation errors come first, then provisioning errors; a new stream is built on each call, so
   * callers can call again after consuming one.
   */
  public Stream<RecipeError> getErrors() {
    return Stream.concat(
        this.validationReport.getErrors(),
        this.provisioningReport.isPresent()
            ? this.provisioningReport.get().getErrors()
            : Stream.empty());
  }

  public Optional<ProvisioningReport> getProvisioningReport() {
    return provisioningReport;
  }

  public ValidationReport getValidationReport() {
    return validationReport;
  }

  private RecipeReport(ValidationReport validationReport, ProvisioningReport provisioningReport) {
    // A null validation report is rejected; a null provisioning report becomes an empty Optional.
    PortablePreconditions.checkNotNull(validationReport);
    this.validationReport = validationReport;
    this.provisioningReport = Optional.ofNullable(provisioningReport);
  }
}
