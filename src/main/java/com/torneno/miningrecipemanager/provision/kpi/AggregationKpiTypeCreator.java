/*
 * Fills a MiningKpi as a statistic KPI from the recipe's aggregation settings. The display type is
 * fixed to absolute, and a new statistic type entity takes the unit and the converted measure
 * option; that entity and the KPI are linked both ways. The KPI passed in is changed in place and
 * returned.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.miningrecipemanager.generated.model.AggregationKpiConfig;
import com.torneno.miningrecipemanager.generated.model.KpiKpiType;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.statistic.MiningKpiTypeStatistic;

public class AggregationKpiTypeCreator implements KpiTypeCreator{

    @Override
    public MiningKpi createKpiForType(KpiKpiType kpiConfig, MiningKpi miningKpi){
        // Only the aggregation section is read; if it is null, getStatisticKpi throws a
        // NullPointerException.
        return getStatisticKpi(kpiConfig.getAggregationKpiConfig(), miningKpi);
    }

    private MiningKpi getStatisticKpi(AggregationKpiConfig aggregationKpiConfig, MiningKpi miningKpi){
        miningKpi.setDisplayType(KpiDisplayType.ABSOLUTE);
        MiningKpiTypeStatistic miningKpiTypeStatistic = new MiningKpiTypeStatistic();
        miningKpiTypeStatistic.setMiningKpi(miningKpi);
        miningKpiTypeStatistic.setKpiUnit(aggregationKpiConfig.getUnit());
        miningKpiTypeStatistic.setKpiMeasureOption(convertKpiMeasureOptionFromRecipe(aggregationKpiConfig.getMeasureOption()));
        miningKpi.setKpiType(miningKpiTypeStatistic);
        return miningKpi;
    }

    public static KpiMeasureOption convertKpiMeasureOptionFromRecipe(AggregationKpiConfig.MeasureOptionEnum recipeMeasureOption) {
        // This switch has no default, so a null option throws NullPointerException, and a new
        // recipe constant stops compilation until a case is added. SUM is stored as TOTAL; the
        // other options keep their names.
        return switch (recipeMeasureOption) {
            case AVERAGE -> KpiMeasureOption.AVERAGE;
            case MAX -> KpiMeasureOption.MAX;
            case MEDIAN -> KpiMeasureOption.MEDIAN;
            case MIN -> KpiMeasureOption.MIN;
            case SUM -> KpiMeasureOption.TOTAL;
        };
    }
}
