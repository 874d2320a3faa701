/*
 * Builds the manager by hand so that the licence toggle and the logger factory can be observed.
 * The toggle records whether the current user is an administrator at the moment it is asked, which
 * shows that the manager escalates the plain viewer user for the run and drops the escalation
 * afterwards. The substitute logger factory queues every log event, so the logged summary line and
 * the one line per error can be checked by message and level.
 */
package com.torneno.miningrecipemanager.manager;

import static com.torneno.miningrecipemanager.TestPlatform.context;
import static com.torneno.miningrecipemanager.TestPlatform.platform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.migration.MigrateToVersion2;
import com.torneno.miningrecipemanager.provision.MiningRecipeProvisioner;
import com.torneno.miningrecipemanager.validate.MiningRecipeValidator;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.slf4j.event.Level;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MiningRecipeManagerImplTest {

  /** A user without administrator rights is escalated for the whole run, then the licence check refuses before any step. */
  @Test
  void theManagerRunsAsAdministratorChecksTheLicenceAndLogsEachError() {
    // The current user is a viewer who is not a system administrator.
    JSONObject platform = platform().put("currentUser", new JSONObject("{username: viewer.one, uuid: u-viewer, sysAdmin: false}"));
    try (AnnotationConfigApplicationContext context = context(platform)) {
      SecurityContextProvider securityContextProvider = context.getBean(SecurityContextProvider.class);
      List<Boolean> sysAdminWhenAsked = new ArrayList<>();
      // Records the security context's admin flag at the moment of the check, then always refuses
      // the licence.
      FeatureToggleClient licence = new FeatureToggleClient() {
        @Override
        public boolean isFeatureEnabled(String featureToggleKey) {
          sysAdminWhenAsked.add(securityContextProvider.get().isSysAdmin());
          return false;
        }
      };
      // Collects log events in a queue rather than printing them, so they can be read back below.
      SubstituteLoggerFactory loggerFactory = new SubstituteLoggerFactory();
      MiningRecipeManagerImpl manager = new MiningRecipeManagerImpl(context.getBean(MiningRecipeValidator.class),
          context.getBean(MiningRecipeProvisioner.class), licence, context.getBean(FeatureToggleConfiguration.class),
          context.getBean(MiningLoadJobService.class), loggerFactory, context.getBean(SecurityEscalator.class),
          context.getBean(MigrateToVersion2.class), context.getBean(SettingsProvider.class));

      // Input that is not valid JSON still yields only FEATURE_DISABLED, which shows that the
      // licence is checked before any parsing.
      RecipeReport report = manager.createMiningProcessEntities("{ not a recipe");

      assertEquals(List.of(ErrorCode.MINING_RECIPE_FEATURE_DISABLED), report.getErrors().map(RecipeError::getErrorCode).toList());
      // A single true: the licence was asked once, while escalated.
      assertEquals(List.of(true), sysAdminWhenAsked);
      // Once the call returns the escalation is gone and the viewer is no longer an administrator.
      assertFalse(securityContextProvider.get().isSysAdmin());
      // One header line followed by one line for each error's message, all logged at ERROR.
      assertEquals(List.of("Provisioning a Mining Process failed. The errors are shown below:",
              "Provisioning from mining recipes is not enabled on this site."),
          loggerFactory.getEventQueue().stream().map(SubstituteLoggingEvent::getMessage).toList());
      assertEquals(List.of(Level.ERROR, Level.ERROR),
          loggerFactory.getEventQueue().stream().map(SubstituteLoggingEvent::getLevel).toList());
    }
  }
}
