/*
 * Runs a recipe end to end with administrator rights: license check, version validation,
 * migration, full validation, provisioning, then starting the first data load. Each stage returns
 * early with a RecipeReport as soon as it reports errors or throws, so a stage runs only after all
 * earlier stages succeeded. The public entry point wraps the internal pipeline in an escalated
 * call and then logs every collected error. Exceptions from provisioning and from starting the
 * sync are caught and become report errors instead of being thrown.
 */
package com.torneno.miningrecipemanager.manager;

import com.torneno.core.expr.fn.info.IsRemoteDevEnvironment;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.migration.MigrateToVersion2;
import com.torneno.miningrecipemanager.provision.MiningRecipeProvisioner;
import com.torneno.miningrecipemanager.provision.ProvisioningException;
import com.torneno.miningrecipemanager.provision.ProvisioningReport;
import com.torneno.miningrecipemanager.provision.process.ProvisionProcessResult;
import com.torneno.miningrecipemanager.utils.SyncScheduleUtils;
import com.torneno.miningrecipemanager.validate.MiningRecipeValidator;
import com.torneno.miningrecipemanager.validate.ValidationReport;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class MiningRecipeManagerImpl implements MiningRecipeManager {

  private final MiningRecipeValidator miningRecipeValidator;
  private final MiningRecipeProvisioner miningRecipeProvisioner;
  private final MiningLoadJobService miningLoadJobService;
  private final FeatureToggleClient featureToggleClient;
  private final FeatureToggleConfiguration featureToggleConfiguration;
  private final Logger log;
  private final SecurityEscalator securityEscalator;
  private final MigrateToVersion2 migrateToVersion2;
  private final SettingsProvider settingsProvider;

  public MiningRecipeManagerImpl(MiningRecipeValidator miningRecipeValidator,
      MiningRecipeProvisioner miningRecipeProvisioner, FeatureToggleClient featureToggleClient,
      FeatureToggleConfiguration featureToggleConfiguration,
      MiningLoadJobService miningLoadJobService, ILoggerFactory loggerFactory, SecurityEscalator securityEscalator, MigrateToVersion2 migrateToVersion2, SettingsProvider settingsProvider) {
    this.miningRecipeProvisioner = miningRecipeProvisioner;
    this.miningRecipeValidator = miningRecipeValidator;
    this.featureToggleClient = featureToggleClient;
    this.featureToggleConfiguration = featureToggleConfiguration;
    this.miningLoadJobService = miningLoadJobService;
    this.log = loggerFactory.getLogger(this.getClass().getName());
    this.securityEscalator = securityEscalator;
    this.migrateToVersion2 = migrateToVersion2;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Top-level method to create Mining objects from a recipe JSON file. Performs the following steps:
   * 1. Validate the file
   * 2. Provision the mining process
   * 3. Run the initial data sync
   *
   * Additionally, this method logs all the errors from the steps above.
   */
  @Override
  public RecipeReport createMiningProcessEntities(String recipeJson) {
    // The whole pipeline, including provisioning and sync, runs as administrator; logging happens
    // after the escalated call returns.
    RecipeReport report = securityEscalator.runAsAdmin(() -> createMiningProcessEntitiesInternal(recipeJson));
    // A lambda cannot reassign a local, so the one-time header flag lives in an AtomicBoolean;
    // getAndSet returns false only for the first error.
    AtomicBoolean didLogHeader = new AtomicBoolean(false);
    report.getErrors().forEach(
        recipeError -> {
          if (!didLogHeader.getAndSet(true)) {
            log.error("Provisioning a Mining Process failed. The errors are shown below:");
          }
          // The root cause, when present, is passed as the final argument so SLF4J can log it as
          // the exception; without one it is null and only the message is logged.
          log.error(
              recipeError.getLocalizedErrorMessage(Locale.getDefault()),
              recipeError.getRootCause().orElse(null)
          );
        }
    );
    return report;
  }

  public RecipeReport createMiningProcessEntitiesInternal(String recipeJson) {
    // Without this license toggle the run stops with a single FEATURE_DISABLED error, which the
    // reaction maps to the UNAUTHORIZED reason.
    if(!featureToggleClient.isFeatureEnabled("ae.mining-data-prep.phq-customer-license.advanced")) {
      ValidationReport validationReport = new ValidationReport();
      validationReport.addError(new RecipeError(ErrorCode.MINING_RECIPE_FEATURE_DISABLED));
      return RecipeReport.createFromFailedValidation(validationReport);
    }
    ValidationReport versionReport = miningRecipeValidator.validateRecipeVersion(recipeJson);
    if(versionReport.hasErrors()) {
      return RecipeReport.createFromFailedValidation(versionReport);
    }
    // The migration receives versionReport, and the report is checked again afterwards, so errors
    // recorded there stop the run before full validation.
    String migratedRecipe = migrateToVersion2.getMigratedMiningRecipe(recipeJson, versionReport);
    if(versionReport.hasErrors()) {
      return RecipeReport.createFromFailedValidation(versionReport);
    }
    ValidationReport validationReport = miningRecipeValidator.validateRecipeJson(migratedRecipe);

    if (validationReport.hasErrors()) {
      return RecipeReport.createFromFailedValidation(validationReport);
    }

    ProvisioningReport provisioningReport;
    try {
      // Relies on an error-free validation report holding a parsed recipe; an empty Optional would
      // throw here and fall into the generic catch below.
      MiningRecipe miningRecipe = validationReport.getMiningRecipe().get();
      provisioningReport = miningRecipeProvisioner.provisionMiningProcessEntities(miningRecipe);

    } catch (ProvisioningException provisioningException) {
      // A provisioning exception carries its own report, so whatever it recorded is kept instead
      // of a generic failure.
      return RecipeReport.create(validationReport, provisioningException.getProvisioningReport());

    } catch (Exception e) {
      // Any other exception becomes a PROVISIONING_GENERIC_FAILURE error with the exception as
      // root cause.
      return createFailedProvisioningRecipeReport(validationReport,
          ProvisionProcessResult.createForFailure(new RecipeError(ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE, e)));
    }

    // These reads sit outside any try block, so an exception here propagates to the caller instead
    // of becoming a report.
    Long miningProcessId = provisioningReport.getProvisionProcessResult().getMiningProcessId().get();
    String customFieldRequestSerialized = provisioningReport.getProvisionExecDashboardResult()
        .getCustomFieldRequestSerialized();

    try {
      boolean isAceSite = featureToggleConfiguration.isCommunityEditionInstanceEnabled();
      boolean isRemoteDevSite = IsRemoteDevEnvironment.isRunningInRemoteDev(settingsProvider);
      boolean isDisableDefaultNightlySyncEnabled = featureToggleClient.isFeatureEnabled("ae.actionable-alerts.internal.disable-default-nightly-sync");
      // The default schedule is activated only when all three flags are false; a community edition
      // site, for example, gets an inactive schedule even with the toggle off.
      boolean isActivated = !isAceSite && !isRemoteDevSite && !isDisableDefaultNightlySyncEnabled;
      miningLoadJobService.startInitialMiningLoadJob(miningProcessId, getDefaultSyncSchedule(isActivated),
          customFieldRequestSerialized);
    } catch (Exception e) {
      // A failed sync start reports FAILED_TO_SYNC with the process id as both message parameter
      // and result id, so the report still names the provisioned process.
      return createFailedProvisioningRecipeReport(validationReport,
          ProvisionProcessResult.createForFailure(
              new RecipeError(
                  ErrorCode.MINING_RECIPE_PROVISIONING_FAILED_TO_SYNC,
                  e,
                  miningProcessId
              ),
              miningProcessId
          )
      );
    }

    // Reached only when no stage returned early; the provisioning report's own success flag still
    // decides isSuccess.
    return RecipeReport.create(validationReport, provisioningReport);
  }

  /**
   * Package-private and non-final, so it can be overridden to supply another schedule.
   */
  MiningSyncSchedule getDefaultSyncSchedule(boolean isActivated) {
    return SyncScheduleUtils.createDefaultSyncSchedule(isActivated);
  }

  /**
   * Builds a fresh provisioning report that holds only the failed process result, dropping any
   * earlier provisioning output.
   */
  private RecipeReport createFailedProvisioningRecipeReport(ValidationReport validationReport,
      ProvisionProcessResult failedProcessResult) {
    ProvisioningReport failedProvisionReport = new ProvisioningReport();
    failedProvisionReport.setProvisionProcessResult(failedProcessResult);
    return RecipeReport.create(validationReport, failedProvisionReport);
  }
}
