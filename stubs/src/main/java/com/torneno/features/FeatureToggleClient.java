// Stands in for the platform's feature toggles: every toggle is off, as the platform has them by default.
// The licence toggle ae.mining-data-prep.phq-customer-license.advanced is among them and is never on here.
package com.torneno.features;

public class FeatureToggleClient {

  public boolean isFeatureEnabled(String featureToggleKey) {
    return false;
  }
}
