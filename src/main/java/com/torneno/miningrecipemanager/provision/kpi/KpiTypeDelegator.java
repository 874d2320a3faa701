/*
 * Maps recipe KPI config classes to the creator that handles them. The constructor registers
 * creators for SLA, count, duration and aggregation configs, and lookups match only the exact
 * class.
 */
package com.torneno.miningrecipemanager.provision.kpi;

import com.torneno.miningrecipemanager.generated.model.AggregationKpiConfig;
import com.torneno.miningrecipemanager.generated.model.CountKpiConfig;
import com.torneno.miningrecipemanager.generated.model.DurationKpiConfig;
import com.torneno.miningrecipemanager.generated.model.SlaKpiConfig;

import java.util.HashMap;
import java.util.Map;

public class KpiTypeDelegator {
    /**
     * The map belongs to each instance; registering a class again replaces its earlier creator.
     */
    private Map<Class<?>, KpiTypeCreator> kpiTypeCreators = new HashMap<>();

    public KpiTypeDelegator() {
        registerTypes(SlaKpiConfig.class, new SlaKpiTypeCreator());
        registerTypes(CountKpiConfig.class, new CountKpiTypeCreator());
        registerTypes(DurationKpiConfig.class, new DurationKpiTypeCreator());
        registerTypes(AggregationKpiConfig.class, new AggregationKpiTypeCreator());
    }

    public void registerTypes(Class<?> kpiClass, KpiTypeCreator processor) {
        kpiTypeCreators.put(kpiClass, processor);
    }

    /**
     * Returns null for a class with no registered creator, because HashMap.get finds only equal
     * keys, so a subclass of a registered class does not match.
     */
    public KpiTypeCreator getTypeCreator(Class<?> kpiTypeClass) {
        return kpiTypeCreators.get(kpiTypeClass);
    }
}
