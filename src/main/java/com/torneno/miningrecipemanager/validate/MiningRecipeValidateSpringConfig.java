/*
 * Registers the recipe validation components as Spring beans and wires them together, with
 * MiningRecipeValidator taking the other validators as constructor arguments. Five other
 * configurations are imported alongside these bean methods. Parameter types not built here, such
 * as ReplicatedRecordTypeLookup, UserService or FeatureToggleClient, must be resolvable from the
 * application context. Beans have the default singleton scope, so each validator is shared by
 * every bean that injects it.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.ag.AgSpringConfig;
import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.personalization.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
  AgSpringConfig.class,
  AppianSharedSpringConfig.class,
  MiningProcessServiceSpringConfig.class,
  ProcessHqTextUtilsSpringConfig.class,
  RecordCommonSpringConfig.class
})
public class MiningRecipeValidateSpringConfig {

  // The bean is named recordFieldRelationshipValidator, but miningRecipeValidator receives it by
  // type, so the name does not affect the wiring.
  @Bean
  public RecordAndRelationshipValidator recordFieldRelationshipValidator(
      ReplicatedRecordTypeLookup recordTypeLookup, RecordRelationshipCfgService relationshipCfgService) {
    return new RecordAndRelationshipValidator(recordTypeLookup, relationshipCfgService);
  }
  // All nine parameters are resolved by type. Seven are beans defined in this class;
  // MiningProcessService and ScopeResourceStringAccessor come from elsewhere in the context.
  @Bean
  public MiningRecipeValidator miningRecipeValidator(RoleMapSecurityValidator roleMapSecurityValidator,
      KpiValidator kpiValidator, MiningProcessService miningProcessService, ScopeResourceStringAccessor scopeResourceStringAccessor, MapToEnumValidator mapToEnumValidator,
      RecordAndRelationshipValidator recordAndRelationshipValidator, ExecDashboardCfgValidator execDashboardCfgValidator,
      ParseJsonRecipeUtil parseJsonRecipeUtil, VersionValidator versionValidator) {
    return new MiningRecipeValidator(roleMapSecurityValidator, kpiValidator, miningProcessService, scopeResourceStringAccessor,
        mapToEnumValidator, recordAndRelationshipValidator, execDashboardCfgValidator, parseJsonRecipeUtil, versionValidator);
  }

  // MapToEnumValidator builds its rule maps once in its constructor and keeps no state between
  // calls, so one instance serves every validation.
  @Bean
  public MapToEnumValidator mapToValidator() {
    return new MapToEnumValidator();
  }

  @Bean
  public KpiValidator kpiValidator(FeatureToggleClient featureToggleClient) {
    return new KpiValidator(featureToggleClient);
  }

  @Bean
  public RoleMapSecurityValidator roleMapSecurityValidator(
      UserService userService,
      FeatureToggleConfiguration featureToggleConfiguration,
      ExtendedGroupService extendedGroupService) {
    return new RoleMapSecurityValidator(userService, featureToggleConfiguration, extendedGroupService);
  }

  // The method is package-private, and Spring still registers its result as a bean.
  @Bean
  ExecDashboardCfgValidator execDashboardCfgValidator() {
    return new ExecDashboardCfgValidator();
  }

  @Bean
  public VersionValidator versionValidator(ParseJsonRecipeUtil parseJsonRecipeUtil) {
    return new VersionValidator(parseJsonRecipeUtil);
  }

  // The single instance is injected into both versionValidator and miningRecipeValidator.
  @Bean
  public ParseJsonRecipeUtil parseJsonRecipeUtil() {
    return new ParseJsonRecipeUtil();
  }
}
