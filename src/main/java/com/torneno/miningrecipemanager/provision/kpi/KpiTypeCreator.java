/*
 * Contract for adding one KPI type's configuration to a partly built MiningKpi and returning it.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.miningrecipemanager.generated.model.KpiKpiType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

public interface KpiTypeCreator {
    MiningKpi createKpiForType(KpiKpiType kpiType, MiningKpi miningKpi);
}
