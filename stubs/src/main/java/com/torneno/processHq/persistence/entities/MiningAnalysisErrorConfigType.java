// Stands in for the platform's expected sequences after an activity.
package com.torneno.processHq.persistence.entities;

public enum MiningAnalysisErrorConfigType {
  NOT_SET, ANY_ACTIVITY, NO_ACTIVITY, NO_REPEAT, SPECIFIC_ACTIVITIES
}
