/*
 * Callbacks for MiningSchemaTraversal: visitMiningRecipe once on the root, visitAnySchemaObject
 * for every reached object followed by the matching type-specific method, and
 * postVisitMiningRecipe once after the walk.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.generated.model.ExecDashboardCfg;
import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.RecordType;
import com.torneno.miningrecipemanager.generated.model.RecordTypeRelationship;
import com.torneno.miningrecipemanager.generated.model.View;

public interface MiningSchemaVisitor {
  void visitAnySchemaObject(Object schemaObject);

  void visitMiningRecipe(MiningRecipe miningRecipe);

  void visitFieldOverride(FieldOverride fieldOverride);

  void visitView(View view);

  void visitKpi(Kpi kpi);

  /**
   * Called last, after every object has been visited, so checks that span objects belong here.
   */
  void postVisitMiningRecipe();

  void visitRecordType(RecordType recordType);

  void visitRecordTypeRelationship(RecordTypeRelationship recordTypeRelationship);

  void visitExecDashboardCfg(ExecDashboardCfg execDashboardCfg);
}
