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
        miningKpiTypeDuration.setKpiMeasureOption(convertKpiMeasureOptionFromRecipe(durationKpiConfig.getDurationMeasureOption()));
        miningKpi.setKpiType(miningKpiTypeDuration);
        return miningKpi;
    }

    public static KpiDurationUnitOption convertKpiDurationUnitFromRecipe(DurationKpiConfig.DurationUnitOptionEnum recipeDurationUnit) {
        KpiDurationUnitOption option;
        switch(recipeDurationUnit) {
            case AUTOMATIC: {
                option = KpiDurationUnitOption.AUTOMATIC;
                break;
            }
            case DAYS_AND_HOURS: {
                option = KpiDurationUnitOption.DAYS_AND_HOURS;
                break;
            }
            case HOURS_AND_MINUTES: {
                option = KpiDurationUnitOption.HOURS_AND_MINUTES;
                break;
            }
            case MINUTES_AND_SECONDS: {
                option = KpiDurationUnitOption.MINUTES_AND_SECONDS;
                break;
            }
            case MONTHS_AND_WEEKS: {
                option = KpiDurationUnitOption.MONTHS_AND_WEEKS;
                break;
            }
            case WEEKS_AND_DAYS: {
                option = KpiDurationUnitOption.WEEKS_AND_DAYS;
                break;
            }
            case YEARS_AND_MONTHS: {
                option = KpiDurationUnitOption.YEARS_AND_MONTHS;
                break;
            }
            default: throw new IncompatibleClassChangeError();
        }
        return option;
    }

    public static KpiMeasureOption convertKpiMeasureOptionFromRecipe(DurationKpiConfig.DurationMeasureOptionEnum recipeDurationOption) {
        KpiMeasureOption option;
        switch(recipeDurationOption) {
            case SUM: {
                option = KpiMeasureOption.TOTAL;
                break;
            }
            case AVERAGE: {
                option = KpiMeasureOption.AVERAGE;
                break;
            }
            case MEDIAN:{
                option = KpiMeasureOption.MEDIAN;
                break;
            }
            default: throw new IncompatibleClassChangeError();
        }
        return option;
    }
}
