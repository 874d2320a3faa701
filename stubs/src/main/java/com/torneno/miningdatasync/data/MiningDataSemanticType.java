// Stands in for the platform's meanings a mining process gives a field.
package com.torneno.miningdatasync.data;

public enum MiningDataSemanticType {
  CASE_ID, ACTION, START, COMPLETE, CATEGORIAL_ATTRIBUTE, NUMERIC_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, EVENT_USER, AUTOMATION_TYPE
}
