/*
 * Turns a JSON mining recipe into a MiningRecipe and collects every problem found in it into a
 * ValidationReport, rather than stopping at the first problem. Parsing runs first. Only a parsed
 * recipe is walked by MiningSchemaTraversal, which hands each reachable schema object to a
 * SchemaValidationVisitor. The visitor checks some objects on the spot (unexpected fields, views,
 * dashboard config, recipe-level rules) and collects others (KPIs, field-override targets, record
 * types, relationship UUIDs) for cross-object checks after the walk. Each call makes a fresh
 * report and visitor, so no collected state carries over between recipes, while the injected
 * validators and the traversal are shared.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.ExecDashboardCfg;
import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.RecordType;
import com.torneno.miningrecipemanager.generated.model.RecordTypeRelationship;
import com.torneno.miningrecipemanager.generated.model.View;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class MiningRecipeValidator {
  /**
   * Limit on views per recipe, checked in validateViews against the number of views already seen.
   */
  public static final int MAX_ALLOWED_VIEWS = 10;

  /**
   * Versions 1 and 2 are accepted, and a recipe with no version skips this check.
   */
  private static final List<Integer> MINING_RECIPE_ACCEPTABLE_VERSION = List.of(1, 2);
  /**
   * Most attribute filters one view may carry: 15 passes and 16 is reported.
   */
  public static final int MAX_ATTRIBUTE_FILTER_SIZE = 15;

  private final MiningProcessService miningProcessService;
  private final KpiValidator kpiValidator;
  private final MiningSchemaTraversal miningSchemaTraversal;
  private final RoleMapSecurityValidator roleMapSecurityValidator;
  private final ScopeResourceStringAccessor scopeResourceStringAccessor;
  private final MapToEnumValidator mapToEnumValidator;
  private final RecordAndRelationshipValidator recordAndRelationshipValidator;
  private final ExecDashboardCfgValidator execDashboardCfgValidator;

  private final ParseJsonRecipeUtil parseJsonRecipeUtil;

  private final VersionValidator versionValidator;

  public MiningRecipeValidator(RoleMapSecurityValidator roleMapSecurityValidator, KpiValidator kpiValidator, MiningProcessService miningProcessService,
                               ScopeResourceStringAccessor scopeResourceStringAccessor, MapToEnumValidator mapToEnumValidator, RecordAndRelationshipValidator recordAndRelationshipValidator,
                               ExecDashboardCfgValidator execDashboardCfgValidator, ParseJsonRecipeUtil parseJsonRecipeUtil, VersionValidator versionValidator) {
    this.roleMapSecurityValidator = roleMapSecurityValidator;
    this.kpiValidator = kpiValidator;
    this.miningProcessService = miningProcessService;
    // The traversal is built here instead of injected; its queue is local to each traverse call,
    // so one instance serves every call.
    this.miningSchemaTraversal = new MiningSchemaTraversal();
    this.mapToEnumValidator = mapToEnumValidator;
    this.execDashboardCfgValidator = execDashboardCfgValidator;
    this.parseJsonRecipeUtil = parseJsonRecipeUtil;
    this.scopeResourceStringAccessor = scopeResourceStringAccessor;
    this.recordAndRelationshipValidator = recordAndRelationshipValidator;
    this.versionValidator = versionValidator;
  }

  /**
   * Splits the logic into two steps to:
   * 0) Ensure that the field names in the JSON being parsed do match field names in the schema classes; and
   * 1) Allow the schema-specific validation to focus on the specific fields from the JSON
   * <p>
   * This method performs the following steps to both a) convert a JSON mining recipe into a MiningRecipe schema value object and b) validate the mining recipe objects
   * (a) The JSON string is converted into a MiningRecipe schema instance
   * (b) If step (a) does not fail, observers are called while traversing all of the MiningRecipe objects
   * that individually and collectively validate the MiningRecipe schema instance
   * </p>
   */
  public ValidationReport validateRecipeJson(String miningRecipeJson) {
    ValidationReport report = new ValidationReport();
    // On a parse failure the util has already added one error to the report and returns empty, so
    // the report goes back holding just that error.
    Optional<MiningRecipe> miningRecipe = parseJsonRecipeUtil.parseRecipe(miningRecipeJson, report);

    if (miningRecipe.isPresent()) {
      // A new visitor per call keeps the collected lists and sets of one recipe apart from the
      // next.
      miningSchemaTraversal.traverse(miningRecipe.get(), new SchemaValidationVisitor(report));

      // The parsed recipe is attached only when no check added an error, so a report with errors
      // never carries a recipe.
      if (!report.hasErrors()) {
        report.setMiningRecipe(miningRecipe.get());
      }
    }
    return report;
  }

  /* Version validation produces its own report, separate from the one built by validateRecipeJson. */
  public ValidationReport validateRecipeVersion(String miningRecipeJson) {
    // Works on the raw JSON string, so it does not depend on the parsing done in
    // validateRecipeJson.
    return versionValidator.getVersionValidationReport(miningRecipeJson);
  }

  private void validateDuplicateProcessName(final String processName, final ValidationReport report) throws InsufficientPrivilegesException {
    // A non-null result means a process with this name already exists; the lookup may throw
    // InsufficientPrivilegesException, which validateMiningRecipe turns into a report error.
    if (miningProcessService.getByName(processName) != null) {
      report.addError(new RecipeError(ErrorCode.MINING_RECIPE_PROVISIONING_DUPLICATE_NAME, processName));
    }
  }

  /**
   * Reflection lets one check cover every schema class: a class with a public
   * getAdditionalProperties() is checked, and a class without one is skipped.
   */
  private void validateAnySchemaObject(final Object schemaObject, final ValidationReport report) {
    Object additionalPropertiesObj = null;
    try {
      final Method getAdditionalPropertiesMethod = schemaObject.getClass().getMethod("getAdditionalProperties");
      additionalPropertiesObj = getAdditionalPropertiesMethod.invoke(schemaObject);
    } catch (final NoSuchMethodException ignored) {
      // Schema objects without additional properties have nothing to check
    } catch (final Exception e) {
      // Any other reflection failure, such as the getter itself throwing, aborts the whole
      // validation instead of being reported.
      throw new IllegalStateException("Failed to validate a \"" + schemaObject.getClass() + "\"", e);
    }

    if (additionalPropertiesObj != null) {
      final Map<?, ?> additionalProperties = (Map<?, ?>) additionalPropertiesObj;
      if (!additionalProperties.isEmpty()) {
        // The error carries the class's simple name and the key set's toString, e.g. View and
        // [colour, size].
        report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_UNEXPECTED_FIELDS, schemaObject.getClass().getSimpleName(), additionalProperties.keySet().toString()));
      }
    }
  }

  /**
   * The recipe-level checks run in a fixed order and all write into the same report, so one
   * failing check does not hide the others.
   */
  private void validateMiningRecipe(final MiningRecipe miningRecipe, ValidationReport report) {
    validateMiningRecipeVersion(miningRecipe, report);
    roleMapSecurityValidator.validateRoleMapSecurity(miningRecipe, report);
    try {
      // A privileges failure during the name lookup becomes a generic provisioning error instead
      // of escaping, so the enum check after it still runs.
      validateDuplicateProcessName(miningRecipe.getProcessName(), report);
    } catch (final InsufficientPrivilegesException e) {
      report.addError(new RecipeError(ErrorCode.MINING_RECIPE_PROVISIONING_GENERIC_FAILURE, e));
    }
    mapToEnumValidator.validateMapToValues(miningRecipe, report);
  }

  private void validateMiningRecipeVersion(MiningRecipe miningRecipe, ValidationReport report) {
    Integer version = miningRecipe.getVersion();
    // e.g. version 3 is reported together with the accepted list [1, 2], while null, 1 and 2 pass.
    if (version != null && !MINING_RECIPE_ACCEPTABLE_VERSION.contains(version)) {
      report.addError(new RecipeError(ErrorCode.MINING_RECIPE_VALIDATION_BAD_VERSION, version, MINING_RECIPE_ACCEPTABLE_VERSION));
    }
  }

  /**
   * Holds state for one traversal: per-object checks run in the visit methods, and the gathered
   * lists feed the process-wide checks in postVisitMiningRecipe.
   */
  private class SchemaValidationVisitor implements MiningSchemaVisitor {
    private final List<FieldOverride.MapToEnum> fieldOverrideSemantics = new ArrayList<>();
    private final List<String> viewNames = new ArrayList<>();
    private final List<Kpi> kpis = new ArrayList<>();

    private final Set<RecordType> recordTypesInMiningRecipe = new HashSet<>();
    private final Set<String> recordTypeRelationshipUuids = new HashSet<>();

    private final ValidationReport report;

    /**
     * Set from the root in visitMiningRecipe, which the traversal calls before any other visit,
     * and read in postVisitMiningRecipe.
     */
    private RecordType caseRecordType;
    private RecordType eventRecordType;

    private List<Kpi> kpisForAllCasesView;

    public SchemaValidationVisitor(ValidationReport report) {
      this.report = report;
    }

    @Override
    public void visitAnySchemaObject(Object schemaObject) {
      validateAnySchemaObject(schemaObject, report);
    }

    @Override
    public void visitMiningRecipe(MiningRecipe miningRecipe) {
      caseRecordType = miningRecipe.getCaseRecordType();
      eventRecordType = miningRecipe.getEventRecordType();
      // Kept for postVisitMiningRecipe, where these KPIs are checked with the all-cases flag set
      // to true.
      kpisForAllCasesView = miningRecipe.getKpisForAllCasesView();

      validateMiningRecipe(miningRecipe, report);
    }

    @Override
    public void visitFieldOverride(FieldOverride fieldOverride) {
      // Every override's target is collected, repeats included, for the process KPI check.
      fieldOverrideSemantics.add(fieldOverride.getMapTo());
    }

    @Override
    public void visitView(View view) {
      // The checks run before this view's name is recorded, so the duplicate and count checks
      // compare only against earlier views.
      validateViews(view);

      viewNames.add(view.getName());
      if (view.getKpis() != null && !view.getKpis().isEmpty()) {
        // Per-view KPIs are checked with the all-cases flag false; a view with a null or empty KPI
        // list skips the check.
        kpiValidator.validateKpisForView(view.getKpis(), report, false);
      }
    }

    @Override
    public void visitRecordType(RecordType recordType) { recordTypesInMiningRecipe.add(recordType); }

    @Override
    public void visitRecordTypeRelationship(RecordTypeRelationship recordTypeRelationship) {
      // Only the UUID is kept, and duplicate UUIDs collapse in the set.
      recordTypeRelationshipUuids.add(recordTypeRelationship.getRelationshipUuid());
    }

    @Override
    public void visitExecDashboardCfg(ExecDashboardCfg execDashboardCfg) {
      execDashboardCfgValidator.validateExecDashboardCfg(execDashboardCfg, report);
    }

    private void validateViews(View view) {
      final String viewName = view.getName();

      // viewNames holds only the earlier views, so with a limit of 10 the eleventh view sees size
      // 10 and raises the error.
      if (viewNames.size() == MAX_ALLOWED_VIEWS) {
        report.addError(new RecipeError(ErrorCode.MINING_VIEW_VALIDATION_TOO_MANY_VIEWS, OpenApiSchemaConstants.MiningRecipe__views, MAX_ALLOWED_VIEWS));
      }
      // The comparison ignores case: after a view named Sales, a view named SALES is reported as
      // the duplicate name sales.
      boolean containsDuplicateName = viewNames.stream().anyMatch(name -> name.toLowerCase().equals(viewName.toLowerCase()));
      if (containsDuplicateName) {
        report.addError(new RecipeError(ErrorCode.MINING_VIEW_VALIDATION_DUPLICATE_VIEW_NAMES, viewName.toLowerCase()));
      }
      // A name of 255 characters passes; 256 is reported.
      if (viewName.length() > 255) {
        report.addError(new RecipeError(ErrorCode.MINING_VIEW_VALIDATION_NAME_SIZE_LIMIT_EXCEEDED, OpenApiSchemaConstants.MiningRecipe__views, 255));
      }
      String defaultScopeName = scopeResourceStringAccessor.getDefaultScopeName();
      // A view may not reuse the default scope name in any letter case.
      if (defaultScopeName.toLowerCase().equals(viewName.toLowerCase())) {
        report.addError(new RecipeError(ErrorCode.MINING_VIEW_VALIDATION_RESERVED_VIEW_NAME, OpenApiSchemaConstants.MiningRecipe__views, defaultScopeName));
      }
      if (view.getAttributeFilters() != null && view.getAttributeFilters().size() > MAX_ATTRIBUTE_FILTER_SIZE) {
        report.addError(new RecipeError(ErrorCode.MINING_VIEW_VALIDATION_ATTRIBUTE_FILTER_LIMIT_EXCEEDED, OpenApiSchemaConstants.MiningRecipe__views, viewName, MAX_ATTRIBUTE_FILTER_SIZE));
      }
    }

    @Override
    public void visitKpi(Kpi kpi) {
      // Every Kpi the traversal reaches is kept, whether it hangs off the recipe or off a view,
      // for the process-wide check.
      kpis.add(kpi);
    }

    @Override
    public void postVisitMiningRecipe() {
      // Runs after the whole tree is walked, so the collected lists are complete; the all-cases
      // KPIs are skipped when null or empty.
      if (kpisForAllCasesView != null && !kpisForAllCasesView.isEmpty()) {
        kpiValidator.validateKpisForView(kpisForAllCasesView, report, true);
      }
      kpiValidator.validateKpisForProcess(kpis, fieldOverrideSemantics, report);
      // Record types are checked together with the case and event types captured from the root and
      // the collected relationship UUIDs.
      recordAndRelationshipValidator.validateRecordAndRelationship(report, recordTypesInMiningRecipe, caseRecordType, eventRecordType, recordTypeRelationshipUuids);
    }
  }
}
