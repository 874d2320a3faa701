// Stands in for the platform's Spring configuration of record types.
package com.torneno.record;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.PlatformFile;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AppianSharedSpringConfig.class)
public class RecordCommonSpringConfig {

  @Bean
  public ReplicatedRecordTypeLookup replicatedRecordTypeLookup(PlatformFile platformFile) {
    return new ReplicatedRecordTypeLookup(platformFile);
  }

  @Bean
  public RecordRelationshipCfgService recordRelationshipCfgService(ReplicatedRecordTypeLookup recordTypeLookup) {
    return new RecordRelationshipCfgService(recordTypeLookup);
  }
}
