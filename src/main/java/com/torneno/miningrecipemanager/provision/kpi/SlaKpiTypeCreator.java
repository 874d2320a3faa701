/*
 * Fills in an SLA KPI. It reads the SLA config from the recipe's KPI type and sets the display
 * type on the same MiningKpi it was given. It then attaches a MiningKpiTypeSla that links back to
 * that KPI and returns the same object. The SLA duration is stored in milliseconds, converted
 * through the unit table, and the chosen unit option is stored alongside it.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.miningrecipemanager.generated.model.KpiKpiType;
import com.torneno.miningrecipemanager.generated.model.SlaKpiConfig;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitInMilliseconds;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitOption;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;

public class SlaKpiTypeCreator implements KpiTypeCreator {
    @Override
    public MiningKpi createKpiForType(KpiKpiType kpiType, MiningKpi miningKpi) {
        // Reads only the SLA branch of the oneOf; KpiTypeDelegator picks this creator for
        // SlaKpiConfig instances.
        return getSlaKpi(kpiType.getSlaKpiConfig(), miningKpi);
    }

    private MiningKpi getSlaKpi(SlaKpiConfig slaKpiConfig, MiningKpi miningKpi) {
        miningKpi.setDisplayType(convertKpiDisplayTypeFromRecipe(slaKpiConfig.getDisplayType()));
        MiningKpiTypeSla miningKpiTypeSla = new MiningKpiTypeSla();
        miningKpiTypeSla.setMiningKpi(miningKpi);
        miningKpiTypeSla.setViolation(slaKpiConfig.getIsViolation());
        KpiSlaDurationUnitOption unitOption = convertSlaUnitFromRecipe(slaKpiConfig.getUnitOption());
        // The recipe gives a count of units, for example 2 with unit HOURS. The entity stores that
        // amount converted to milliseconds by getDurationFromUnit.
        miningKpiTypeSla.setDuration(getDurationFromUnit(unitOption, slaKpiConfig.getDuration()));
        miningKpiTypeSla.setDurationUnitOption(unitOption);
        miningKpi.setKpiType(miningKpiTypeSla);
        return miningKpi;
    }

    /**
     * NUMBER maps to ABSOLUTE; the other two values keep their names. A null argument throws
     * NullPointerException.
     */
    public static KpiDisplayType convertKpiDisplayTypeFromRecipe(SlaKpiConfig.DisplayTypeEnum recipeDisplayType) {
        return switch (recipeDisplayType) {
            case BOTH -> KpiDisplayType.BOTH;
            case NUMBER -> KpiDisplayType.ABSOLUTE;
            case PERCENTAGE -> KpiDisplayType.PERCENTAGE;
        };
    }

    /**
     * Maps each recipe unit one-to-one to the option of the same name. A new recipe constant needs
     * its own case here before it compiles.
     */
    public static KpiSlaDurationUnitOption convertSlaUnitFromRecipe(SlaKpiConfig.UnitOptionEnum recipeUnit) {
        return switch (recipeUnit) {
            case DAYS -> KpiSlaDurationUnitOption.DAYS;
            case HOURS -> KpiSlaDurationUnitOption.HOURS;
            case MINUTES -> KpiSlaDurationUnitOption.MINUTES;
            case MONTHS -> KpiSlaDurationUnitOption.MONTHS;
            case SECONDS -> KpiSlaDurationUnitOption.SECONDS;
            case WEEKS -> KpiSlaDurationUnitOption.WEEKS;
            case YEARS -> KpiSlaDurationUnitOption.YEARS;
        };
    }

    /**
     * Finds the matching entry in KpiSlaDurationUnitInMilliseconds by the option's string form,
     * and lets that entry convert the given amount.
     */
    private static double getDurationFromUnit(KpiSlaDurationUnitOption unit, double givenDuration) {
        KpiSlaDurationUnitInMilliseconds kpiDurationUnit = KpiSlaDurationUnitInMilliseconds.getBySlaDurationUnitName(unit.toString());
        return kpiDurationUnit.toMilliseconds(givenDuration);
    }
}
