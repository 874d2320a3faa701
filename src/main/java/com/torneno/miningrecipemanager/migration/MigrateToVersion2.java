/*
 * Migrates a mining recipe JSON so that KPIs hang off the views they are shown in, instead of
 * sitting in a top-level KPI list. getMigratedMiningRecipe parses the JSON and indexes the
 * recipe's views by name. It then walks every KPI's view data and attaches a per-view copy of that
 * KPI to the named view or to the all-cases list, reporting unknown view names to the
 * ValidationReport. The recipe object is changed in place and serialised back to JSON.
 */
package com.torneno.miningrecipemanager.migration;

import com.torneno.miningrecipemanager.error.RecipeError;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.KpiViewData;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.View;
import com.torneno.miningrecipemanager.validate.ParseJsonRecipeUtil;
import com.torneno.miningrecipemanager.validate.ValidationReport;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MigrateToVersion2 {
    private final ParseJsonRecipeUtil parseJsonRecipeUtil;

    public MigrateToVersion2(ParseJsonRecipeUtil parseJsonRecipeUtil) {
        this.parseJsonRecipeUtil = parseJsonRecipeUtil;
    }

    public String getMigratedMiningRecipe(
        String miningRecipeJson,
        ValidationReport validationReport) {
        Optional<MiningRecipe> miningRecipe = parseJsonRecipeUtil.parseRecipe(miningRecipeJson, validationReport);

        if(miningRecipe.isPresent()) {
            MiningRecipe parsedMiningRecipe = miningRecipe.get();
            try {
                processKpiViewData(
                        parsedMiningRecipe,
                        getMapOfViewNameToViewMap(parsedMiningRecipe.getViews()),
                        validationReport);
            } catch (IOException e) {
                // The JSON round trip used to copy KPIs declares IOException, which is rethrown
                // unchecked instead of being added to the report.
                throw new RuntimeException(e);
            }
            return parsedMiningRecipe.toJson();
        }
        // recipe could not be parsed, so it is returned unchanged
        return miningRecipeJson;
    }
    private Map<String, View> getMapOfViewNameToViewMap(List<View> views) {
        if (views == null) {
            return Map.of();
        }
        // The values are the recipe's own View objects, so adding KPIs through this map changes
        // the recipe that is later serialised. On duplicate names the first view wins: with two
        // views named A, only the first receives migrated KPIs.
        return views.stream().collect(Collectors.toMap(View::getName, Function.identity(), (first, second) -> first));
    }

    private void processKpiViewData(
        MiningRecipe miningRecipe,
        Map<String, View> viewMap,
        ValidationReport validationReport) throws IOException {
            if (miningRecipe.getKpis() != null) {
                for (Kpi kpi : miningRecipe.getKpis()) {
                    if (kpi.getKpiViewData() != null) {
                        for (KpiViewData kpiViewData : kpi.getKpiViewData()) {
                            processNewKpiFromOldVersion(viewMap, kpi, kpiViewData, miningRecipe, validationReport);
                        }
                    }
                }
                // Cleared only after every KPI has been distributed, so the output has no
                // top-level KPI list; a KPI whose view name was rejected is dropped from the
                // output entirely.
                miningRecipe.setKpis(null);
            }
    }

    private static void processNewKpiFromOldVersion(
        Map<String, View> viewMap, 
        Kpi kpi, 
        KpiViewData kpiViewData,
        MiningRecipe miningRecipe,
        ValidationReport validationReport) throws IOException {
            // Rebuilt from its JSON so that pinning and clearing view data affect only this view's
            // copy, not the source KPI or the copies made for other views.
            Kpi viewKpi = Kpi.fromJson(kpi.toJson());
            if (kpiViewData.getIsPinned()) {
                viewKpi.setIsPinned(true);
            }
            viewKpi.setKpiViewData(null);
            String viewName = kpiViewData.getViewName();
            if(viewMap.containsKey(viewName)) {
                View view = viewMap.get(viewName);
                view.addKpisItem(viewKpi);
            } else if("ALL_CASES".equals(viewName)) {
                miningRecipe.addKpisForAllCasesViewItem(viewKpi);
            } else {
                validationReport.addError(new RecipeError(
                        ErrorCode.MINING_KPI_VALIDATION_NONEXISTING_VIEW_NAMES,
                        kpi.getKpiName(),
                        viewName));
            }
    }
}
