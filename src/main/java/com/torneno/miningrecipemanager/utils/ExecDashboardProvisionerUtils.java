/*
 * Static helpers that turn executive-dashboard recipe settings into process-mining client objects.
 * The expected-sequence and currency enums map one-to-one onto their target values.
 * buildCustomFieldRequest streams each activity config that carries a cost through
 * convertActivityDataConfigToFieldSpec, then wraps the resulting per-activity value mappings in a
 * single event-typed custom field request. No method keeps state, so calls can come in any order.
 */
package com.torneno.miningrecipemanager.utils;

import com.torneno.miningrecipemanager.generated.model.ActivityDataCfg;
import com.torneno.miningrecipemanager.generated.model.ExecDashboardCfg;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfigType;
import com.torneno.processminingclient.generated.model.ActivityToValueMapping;
import com.torneno.processminingclient.generated.model.ActivityToValueMappingValue;
import com.torneno.processminingclient.generated.model.CustomFieldRequest;
import com.torneno.processminingclient.generated.model.FieldSpecification;
import com.torneno.processminingclient.generated.model.FieldSpecificationSpecificationInner;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public final class ExecDashboardProvisionerUtils {

  private ExecDashboardProvisionerUtils() {}

  public static MiningAnalysisErrorConfigType convertExpectedSequenceEnumToMiningAnalysisErrorConfigType(ActivityDataCfg.ExpectedSequenceEnum expectedSequenceEnum) {
    // A missing expected sequence maps to NOT_SET instead of failing, so an activity without that
    // setting still converts.
    if (expectedSequenceEnum == null) {
      return MiningAnalysisErrorConfigType.NOT_SET;
    }
    return switch (expectedSequenceEnum) {
      case ANY_ACTIVITY_CAN_FOLLOW -> MiningAnalysisErrorConfigType.ANY_ACTIVITY;
      case NO_ACTIVITY_SHOULD_FOLLOW -> MiningAnalysisErrorConfigType.NO_ACTIVITY;
      case ANY_ACTIVITY_CAN_FOLLOW_EXCEPT_FOR_ITSELF -> MiningAnalysisErrorConfigType.NO_REPEAT;
      case ONLY_SPECIFIC_ACTIVITIES_SHOULD_FOLLOW -> MiningAnalysisErrorConfigType.SPECIFIC_ACTIVITIES;
    };
  }

  public static String convertToISOCurrencyCode(final ExecDashboardCfg.CurrencyEnum currencyEnum) {
    // With no default branch, a null currency makes this switch throw NullPointerException instead
    // of returning a code.
    return switch (currencyEnum) {
      case DOLLAR -> "USD";
      case EURO -> "EUR";
      case YEN -> "JPY";
      case POUND -> "GBP";
      case FRANC -> "CHF";
    };
  }

  public static CustomFieldRequest buildCustomFieldRequest(List<ActivityDataCfg> activityDataCfgs,
                                                           ExecDashboardCfg.CurrencyEnum currencyEnum) {
    // Activities without a cost are dropped here, so they get no value mapping in the custom
    // field.
    List<FieldSpecificationSpecificationInner> fieldSpecs = activityDataCfgs.stream()
            .filter(activityDataCfg -> activityDataCfg.getCost() != null)
            .map(activityDataCfg ->
                    convertActivityDataConfigToFieldSpec(activityDataCfg, currencyEnum)
            )
            .toList();

    // An empty or cost-free list yields null, not an empty request, so callers must check for null
    // before sending.
    if (!fieldSpecs.isEmpty()) {
      // random field ID
      String uuid = UUID.randomUUID().toString();

      // set rest configurations for custom field
      CustomFieldRequest customFieldRequest = new CustomFieldRequest();

      FieldSpecification fs = new FieldSpecification();
      fs.setSpecificationType(FieldSpecification.SpecificationTypeEnum.SIMPLE);
      fs.setSpecification(fieldSpecs);

      customFieldRequest.setFieldName("com.torneno::activity_cost");
      customFieldRequest.setFieldType(CustomFieldRequest.FieldTypeEnum.EVENT);
      // A fresh random UUID is drawn on every call, so two builds from the same configs get
      // different field IDs.
      customFieldRequest.setFieldId(uuid);
      customFieldRequest.setFieldSpecification(fs);
      return customFieldRequest;
    }
    return null;
  }

  private static FieldSpecificationSpecificationInner convertActivityDataConfigToFieldSpec(ActivityDataCfg activityDataCfg,
                                                                                           ExecDashboardCfg.CurrencyEnum currencyEnum){
    ActivityToValueMapping act = new ActivityToValueMapping();
    double cost = activityDataCfg.getCost();
    // The currency only affects rounding here. Yen floors to whole units, e.g. 1234.99 becomes
    // 1234.0. Other currencies round to two decimals, e.g. 4.567 times 100 is 456.7, which rounds
    // to 457 and gives 4.57.
    if (currencyEnum == ExecDashboardCfg.CurrencyEnum.YEN){
      cost = Math.floor(cost);
    }else{
      cost = Math.round(cost * 100.0) / 100.0;
    }
    act.setFieldType(ActivityToValueMapping.FieldTypeEnum.ACTIVITY);
    act.setExistingFieldValue(activityDataCfg.getActivityName());
    // BigDecimal.valueOf goes through the double's shortest decimal string, so a rounded 4.57
    // stays 4.57 rather than its full binary expansion.
    act.setValue(new ActivityToValueMappingValue(BigDecimal.valueOf(cost)));

    return new FieldSpecificationSpecificationInner(act);
  }
}
