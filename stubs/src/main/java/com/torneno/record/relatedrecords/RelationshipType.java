// Stands in for the platform's kinds of record relationship.
package com.torneno.record.relatedrecords;

public enum RelationshipType {
  ONE_TO_ONE, ONE_TO_MANY, MANY_TO_ONE
}
