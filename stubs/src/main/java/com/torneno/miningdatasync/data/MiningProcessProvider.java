// Stands in for the platform's mining data providers: the record-backed event and case providers.
package com.torneno.miningdatasync.data;

public final class MiningProcessProvider {
  private MiningProcessProvider() {}

  public enum MiningProcessProviderType {
    EVENT("mining-event-record-provider"), CASE("mining-case-record-provider");

    private final String dataProviderFactoryUuid;

    MiningProcessProviderType(String dataProviderFactoryUuid) {
      this.dataProviderFactoryUuid = dataProviderFactoryUuid;
    }

    public String getDataProviderFactoryUuid() {
      return dataProviderFactoryUuid;
    }
  }
}
