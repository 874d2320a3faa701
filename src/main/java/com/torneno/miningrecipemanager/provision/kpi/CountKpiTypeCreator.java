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
        miningKpi.setDisplayType(convertKpiDisplayTypeFromRecipe(countKpiConfig.getDisplayType()));
        MiningKpiTypeCount miningKpiTypeCount = new MiningKpiTypeCount();
        miningKpiTypeCount.setMiningKpi(miningKpi);
        miningKpiTypeCount.setKpiCountOption(convertKpiCountOptionFromRecipe(countKpiConfig.getCountOption()));
        miningKpi.setKpiType(miningKpiTypeCount);
        return miningKpi;
    }

    public static KpiDisplayType convertKpiDisplayTypeFromRecipe(CountKpiConfig.DisplayTypeEnum recipeDisplayType) {
        KpiDisplayType type;
        switch(recipeDisplayType){
            case BOTH: {
                type = KpiDisplayType.BOTH;
                break;
            }
            case NUMBER: {
                type = KpiDisplayType.ABSOLUTE;
                break;
            }
            case PERCENTAGE: {
                type = KpiDisplayType.PERCENTAGE;
                break;
            }
            default: throw new IncompatibleClassChangeError();
        }
        return type;
    }

    public static KpiCountOption convertKpiCountOptionFromRecipe(CountKpiConfig.CountOptionEnum recipeCountOption) {
        KpiCountOption option;
        switch(recipeCountOption){
            case ACTIVITY_OCCURRENCES: {
                option = KpiCountOption.OCCURRENCE;
                break;
            }
            case SEQUENCE_OCCURRENCES: {
                option = KpiCountOption.OCCURRENCE;
                break;
            }
            case CASES_WITH_THIS_ACTIVITY: {
                option = KpiCountOption.CASE;
                break;
            }
            case CASES_WITH_THIS_SEQUENCE: {
                option = KpiCountOption.CASE;
                break;
            }
            default: throw new IncompatibleClassChangeError();
        }
        return option;
    }
}
