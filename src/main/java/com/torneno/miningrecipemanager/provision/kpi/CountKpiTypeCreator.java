/*
 * Fills a MiningKpi as a count KPI from the recipe's count settings. The recipe's display type is
 * converted, and a new count type entity takes the converted count option; that entity and the KPI
 * are linked both ways. The KPI passed in is changed in place and returned.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.miningrecipemanager.generated.model.CountKpiConfig;
import com.torneno.miningrecipemanager.generated.model.KpiKpiType;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;

public class CountKpiTypeCreator implements KpiTypeCreator{

    @Override
    public MiningKpi createKpiForType(KpiKpiType kpiConfig, MiningKpi miningKpi){
        return getCountKpi(kpiConfig.getCountKpiConfig(), miningKpi);
    }

    private MiningKpi getCountKpi(CountKpiConfig countKpiConfig, MiningKpi miningKpi){
        // Unlike the duration and aggregation creators, this one takes the display type from the
        // recipe, with NUMBER stored as ABSOLUTE.
        miningKpi.setDisplayType(convertKpiDisplayTypeFromRecipe(countKpiConfig.getDisplayType()));
        MiningKpiTypeCount miningKpiTypeCount = new MiningKpiTypeCount();
        miningKpiTypeCount.setMiningKpi(miningKpi);
        miningKpiTypeCount.setKpiCountOption(convertKpiCountOptionFromRecipe(countKpiConfig.getCountOption()));
        miningKpi.setKpiType(miningKpiTypeCount);
        return miningKpi;
    }

    public static KpiDisplayType convertKpiDisplayTypeFromRecipe(CountKpiConfig.DisplayTypeEnum recipeDisplayType) {
        return switch (recipeDisplayType) {
            case BOTH -> KpiDisplayType.BOTH;
            case NUMBER -> KpiDisplayType.ABSOLUTE;
            case PERCENTAGE -> KpiDisplayType.PERCENTAGE;
        };
    }

    public static KpiCountOption convertKpiCountOptionFromRecipe(CountKpiConfig.CountOptionEnum recipeCountOption) {
        // The activity and sequence variants collapse onto one option. ACTIVITY_OCCURRENCES and
        // SEQUENCE_OCCURRENCES both become OCCURRENCE, and the two cases-with variants both become
        // CASE, so the stored count type does not record which of the pair was chosen. A null
        // option throws NullPointerException.
        return switch (recipeCountOption) {
            case ACTIVITY_OCCURRENCES -> KpiCountOption.OCCURRENCE;
            case SEQUENCE_OCCURRENCES -> KpiCountOption.OCCURRENCE;
            case CASES_WITH_THIS_ACTIVITY -> KpiCountOption.CASE;
            case CASES_WITH_THIS_SEQUENCE -> KpiCountOption.CASE;
        };
    }
}
