/*
 * Fills a MiningKpi as a duration KPI from the recipe's duration settings. The display type is
 * fixed to absolute, and a new duration type entity takes the converted unit and measure option;
 * that entity and the KPI are linked both ways. The KPI passed in is changed in place and
 * returned. A null duration section makes getDurationKpi throw NullPointerException.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.miningrecipemanager.generated.model.DurationKpiConfig;
import com.torneno.miningrecipemanager.generated.model.KpiKpiType;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.duration.KpiDurationUnitOption;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;

public class DurationKpiTypeCreator implements KpiTypeCreator{

    @Override
    public MiningKpi createKpiForType(KpiKpiType kpiConfig, MiningKpi miningKpi){
        return getDurationKpi(kpiConfig.getDurationKpiConfig(), miningKpi);
    }

    private MiningKpi getDurationKpi(DurationKpiConfig durationKpiConfig, MiningKpi miningKpi){
        miningKpi.setDisplayType(KpiDisplayType.ABSOLUTE);
        MiningKpiTypeDuration miningKpiTypeDuration = new MiningKpiTypeDuration();
        miningKpiTypeDuration.setMiningKpi(miningKpi);
        miningKpiTypeDuration.setKpiUnitOption(convertKpiDurationUnitFromRecipe(durationKpiConfig.getDurationUnitOption()));
        // The unqualified call resolves to this class's static converter for the duration measure
        // enum, not the same-named method in the aggregation creator.
        miningKpiTypeDuration.setKpiMeasureOption(convertKpiMeasureOptionFromRecipe(durationKpiConfig.getDurationMeasureOption()));
        miningKpi.setKpiType(miningKpiTypeDuration);
        return miningKpi;
    }

    public static KpiDurationUnitOption convertKpiDurationUnitFromRecipe(DurationKpiConfig.DurationUnitOptionEnum recipeDurationUnit) {
        // Each recipe unit maps to the entity unit of the same name, and a null unit throws
        // NullPointerException.
        return switch (recipeDurationUnit) {
            case AUTOMATIC -> KpiDurationUnitOption.AUTOMATIC;
            case DAYS_AND_HOURS -> KpiDurationUnitOption.DAYS_AND_HOURS;
            case HOURS_AND_MINUTES -> KpiDurationUnitOption.HOURS_AND_MINUTES;
            case MINUTES_AND_SECONDS -> KpiDurationUnitOption.MINUTES_AND_SECONDS;
            case MONTHS_AND_WEEKS -> KpiDurationUnitOption.MONTHS_AND_WEEKS;
            case WEEKS_AND_DAYS -> KpiDurationUnitOption.WEEKS_AND_DAYS;
            case YEARS_AND_MONTHS -> KpiDurationUnitOption.YEARS_AND_MONTHS;
        };
    }

    public static KpiMeasureOption convertKpiMeasureOptionFromRecipe(DurationKpiConfig.DurationMeasureOptionEnum recipeDurationOption) {
        // Duration KPIs offer only sum, average and median. SUM is stored as TOTAL, and MIN and
        // MAX exist only on the aggregation side.
        return switch (recipeDurationOption) {
            case SUM -> KpiMeasureOption.TOTAL;
            case AVERAGE -> KpiMeasureOption.AVERAGE;
            case MEDIAN -> KpiMeasureOption.MEDIAN;
        };
    }
}
