/*
 * Walks a parsed MiningRecipe breadth-first and reports each schema object it reaches to a
 * MiningSchemaVisitor. The call order is fixed: visitMiningRecipe on the root first, then, for
 * each queued object, visitAnySchemaObject followed by at most one type-specific visit, and
 * finally postVisitMiningRecipe once the queue is empty. Child objects are found through bean
 * properties, which are read by reflection.
 */
package com.torneno.miningrecipemanager.validate;

import com.torneno.miningrecipemanager.generated.model.ExecDashboardCfg;
import com.torneno.miningrecipemanager.generated.model.FieldOverride;
import com.torneno.miningrecipemanager.generated.model.Kpi;
import com.torneno.miningrecipemanager.generated.model.MiningRecipe;
import com.torneno.miningrecipemanager.generated.model.RecordType;
import com.torneno.miningrecipemanager.generated.model.RecordTypeRelationship;
import com.torneno.miningrecipemanager.generated.model.View;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class MiningSchemaTraversal {
  private final PropertyUtilsBean propertyUtils = new PropertyUtilsBean();

  public void traverse(MiningRecipe miningRecipe, MiningSchemaVisitor visitor) {
    // The root is announced before the queue starts, so visitors can capture root values ahead of
    // any child visit.
    visitor.visitMiningRecipe(miningRecipe);

    final List<Object> objectsToVisit = new ArrayList<>();

    objectsToVisit.add(miningRecipe);
    while (!objectsToVisit.isEmpty()) {
      // Taking from the front makes the walk breadth-first: the recipe, then its direct children,
      // then their children.
      Object schemaObject = objectsToVisit.remove(0);
      visitor.visitAnySchemaObject(schemaObject);

      // The root matches none of these branches, so here it only gets visitAnySchemaObject.
      if (schemaObject instanceof FieldOverride fieldOverride) {
        visitor.visitFieldOverride(fieldOverride);
      } else if (schemaObject instanceof View view) {
        visitor.visitView(view);
      } else if (schemaObject instanceof Kpi kpi) {
        visitor.visitKpi(kpi);
      } else if (schemaObject instanceof RecordType recordType) {
        visitor.visitRecordType(recordType);
      } else if (schemaObject instanceof RecordTypeRelationship recordTypeRelationship) {
        visitor.visitRecordTypeRelationship(recordTypeRelationship);
      } else if (schemaObject instanceof ExecDashboardCfg execDashboardCfg) {
        visitor.visitExecDashboardCfg(execDashboardCfg);
      }

      addDirectRelatedSchemaObjects(schemaObject, objectsToVisit);
    }

    visitor.postVisitMiningRecipe();
  }

  private void addDirectRelatedSchemaObjects(final Object schemaObject, final List<Object> objectsToVisit) {
    // A property is followed only if its declared type is in the generated model package or in
    // java.util, the package of ArrayList; Map values are read but skipped because they are not
    // Collections.
    for (PropertyDescriptor propDescriptor : propertyUtils.getPropertyDescriptors(schemaObject.getClass())) {
      final Package pkg = propDescriptor.getPropertyType().getPackage();
      final boolean isSchemaPkg = pkg.equals(MiningRecipe.class.getPackage());

      if (isSchemaPkg || pkg.equals(ArrayList.class.getPackage())) {
        try {
          final Object relatedObj = propDescriptor.getReadMethod().invoke(schemaObject);

          if (relatedObj != null) {
            if (isSchemaPkg) {
              objectsToVisit.add(relatedObj);
            } else if (relatedObj instanceof Collection<?> relatedCollection) {
              // Only the first element decides: a List of Kpi is queued whole, while a List of
              // String is ignored.
              if (!relatedCollection.isEmpty() && (MiningRecipe.class.getPackage().equals(relatedCollection.iterator().next().getClass().getPackage()))) {
                objectsToVisit.addAll(relatedCollection);
              }
            }
          }
        } catch (final Exception e) {
          // Failures caused by a ClassCastException are tolerated; anything else is rethrown
          if (ExceptionUtils.throwableOfType(e, ClassCastException.class) == null) {
            // Any other failure stops the traversal; a ClassCastException anywhere in the cause
            // chain only skips this property.
            throw new IllegalStateException("Unexpected failure to traverse a MiningRecipe schema object of type " + schemaObject.getClass(), e);
          }
        }
      }
    }
  }
}
