// Stands in for the platform's error codes: the ones this module names, each with its message pattern ({0}, {1}... are the parameters its callers pass).
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
  INSUFFICIENT_PRIVILEGES("The user {0} does not have sufficient privileges to perform this action."),
  MINING_RECIPE_FEATURE_DISABLED("Provisioning from mining recipes is not enabled on this site."),

  MINING_RECIPE_VALIDATION_GENERIC_PROBLEM("The mining recipe could not be read because of an unexpected problem."),
  MINING_RECIPE_VALIDATION_JSON_SYNTAX_PROBLEM("The mining recipe is not valid JSON."),
  MINING_RECIPE_VALIDATION_MISSING_REQUIRED_FIELD("The required field \"{0}\" is missing from the mining recipe."),
  MINING_RECIPE_VALIDATION_NOT_A_JSON_PRIMITIVE("The field \"{0}\" must be a single value, such as a text or a number."),
  MINING_RECIPE_VALIDATION_NOT_A_JSON_ARRAY("The field \"{0}\" must be a list."),
  MINING_RECIPE_VALIDATION_UNRECOGNIZED_ENUM_VALUE("The value \"{0}\" is not one of the values allowed for its field."),
  MINING_RECIPE_VALIDATION_NUMBER_FORMAT_PROBLEM("The value \"{0}\" is not a valid number."),
  MINING_RECIPE_VALIDATION_DECIMAL_MULTIPLE_POINTS("A number in the mining recipe has more than one decimal point."),
  MINING_RECIPE_VALIDATION_UNEXPECTED_FIELDS("The {0} object contains unexpected fields: {1}."),
  MINING_RECIPE_VALIDATION_BAD_VERSION("The recipe version {0} is not supported. Supported versions: {1}."),
  MINING_RECIPE_VALIDATION_VERSION_2_VIOLATION("The property \"{0}\" is not allowed in a version 2 recipe."),
  MINING_RECIPE_VERSION_1_INVALID_PROPERTY_VIOLATION("The property \"{0}\" is not allowed in a version 1 recipe."),
  MINING_RECIPE_VALIDATION_VERSION_1_KPIS_UNDER_VIEWS_VIOLATION("A version 1 recipe cannot define KPIs under views."),

  MINING_RECIPE_VALIDATION_NOT_COMMUNITY_EDITION("The property \"{0}\" is only allowed on a Community Edition site."),
  MINING_RECIPE_VALIDATION_TOO_MANY_USERS("The property \"{0}\" lists {1} users; at most {2} are allowed."),
  MINING_RECIPE_VALIDATION_DUPLICATE_USERS("The property \"{0}\" lists a user more than once."),
  MINING_RECIPE_VALIDATION_USERS_DOES_NOT_EXIST("The property \"{0}\" lists users that do not exist: {1}."),
  MINING_RECIPE_VALIDATION_TOO_MANY_GROUPS("The property \"{0}\" lists {1} groups; at most {2} are allowed."),
  MINING_RECIPE_VALIDATION_DUPLICATE_GROUPS("The property \"{0}\" lists a group more than once."),
  MINING_RECIPE_VALIDATION_GROUPS_DOES_NOT_EXIST("The property \"{0}\" lists groups that do not exist: {1}."),
  MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP("A user cannot be listed in both \"{0}\" and \"{1}\"."),
  MINING_RECIPE_VALIDATION_CONTAINS_VIEWER_ANALYST_OVERLAP_GROUPS("A group cannot be listed in both \"{0}\" and \"{1}\"."),

  MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_NONE("In \"{0}\", no field may have \"{1}\" set to {2}, but {3} do."),
  MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_EXACTLY_ONE("In \"{0}\", exactly one field must have \"{1}\" set to {2}, but {3} do."),
  MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_AT_MOST_ONE("In \"{0}\", at most one field may have \"{1}\" set to {2}, but {3} do."),
  MINING_RECIPE_VALIDATION_MAP_TO_VALUE_MUST_HAVE_START_OR_END("In \"{0}\", a field must have \"{1}\" set to {2} or {3}."),

  MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE("These record types do not exist: {0}."),
  MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_FIELD("These record type fields do not exist: {0}."),
  MINING_RECIPE_VALIDATION_NONEXISTENT_RECORD_TYPE_RELATIONSHIP("These record type relationships do not exist: {0}."),
  MINING_RECIPE_VALIDATION_INVALID_RECORD_TYPE_RELATIONSHIP("The relationship {0} from the case record type to the event record type cannot be used as a related record."),
  MINING_RECIPE_VALIDATION_INVALID_CASE_TO_EVENT_RELATIONSHIP("The case record type {0} needs a one-to-many relationship to the event record type {1} that joins their {2} fields."),
  MINING_RECIPE_VALIDATION_TOO_MANY_EXCLUDED_FIELD_UUIDS("{0} fields are excluded; at most {1} are allowed."),
  MINING_RECIPE_VALIDATION_DUPLICATE_EXCLUDED_FIELD_UUID("These fields are excluded more than once: {0}."),
  MINING_RECIPE_VALIDATION_FIELD_OVERRIDE_OVERLAPS_EXCLUDED_FIELD_UUIDS("These fields are both overridden and excluded: {0}."),

  MINING_VIEW_VALIDATION_TOO_MANY_VIEWS("The property \"{0}\" has too many views; at most {1} are allowed."),
  MINING_VIEW_VALIDATION_DUPLICATE_VIEW_NAMES("More than one view is named \"{0}\"."),
  MINING_VIEW_VALIDATION_NAME_SIZE_LIMIT_EXCEEDED("A view name in \"{0}\" is longer than {1} characters."),
  MINING_VIEW_VALIDATION_RESERVED_VIEW_NAME("A view in \"{0}\" cannot be named \"{1}\"."),
  MINING_VIEW_VALIDATION_ATTRIBUTE_FILTER_LIMIT_EXCEEDED("In \"{0}\", the view \"{1}\" has more than {2} attribute filters."),

  MINING_KPI_VALIDATION_TOO_MANY_KPIS("The property \"{0}\" has {1} KPIs; at most {2} are allowed."),
  MINING_KPI_VALIDATION_DUPLICATE_NAME("More than one KPI is named: {0}."),
  MINING_KPI_VALIDATION_NONEXISTING_VIEW_NAMES("The KPI \"{0}\" names views that do not exist: {1}."),
  MINING_KPI_VALIDATION_REQUIRES_DUAL_TIMESTAMPS("The KPI \"{0}\" needs both a start and an end timestamp, but these are missing: {1}."),
  MINING_KPI_VALIDATION_IS_DIRECT_FOLLOWER("The KPI \"{0}\" with {1} needs \"{2}\" to be true for its \"{3}\"."),
  MINING_KPI_VALIDATION_CATEGORICAL_ATTRIBUTE("The KPI \"{0}\" cannot use the categorical attribute \"{1}\"."),
  MINING_KPI_VALIDATION_COUNT_KPI_ATTRIBUTE_VALUE("The count KPI \"{0}\" needs an attribute value."),
  MINING_KPI_VALIDATION_COUNT_AGGREGATION_ATTRIBUTE_VALUE("The aggregation KPI \"{0}\" cannot have an attribute value."),
  MINING_KPI_VALIDATION_DURATION_KPI_DURATION_MEASURE("The duration KPI \"{0}\" without a KPI field must use the measure {1}."),
  MINING_KPI_VALIDATION_SLA_KPI_DURATION("The SLA duration {0} must be at least 1."),
  MINING_RECIPE_VALIDATION_COUNT_KPI_OPTION_CASES_WITH_SEQUENCE("The count KPI \"{0}\" on an activity cannot use {1} as its \"{2}\"."),
  MINING_RECIPE_VALIDATION_COUNT_KPI_OPTION_CASES_WITH_ACTIVITY("The count KPI \"{0}\" on a sequence cannot use {1} as its \"{2}\"."),
  MINING_RECIPE_VALIDATION_KPI_DOES_NOT_SUPPORT_THRESHOLD("The KPI \"{0}\" does not support thresholds."),
  MINING_RECIPE_VALIDATION_KPI_MULTIPLE_THRESHOLDS("The KPI \"{0}\" can have at most one threshold."),
  MINING_RECIPE_VALIDATION_ALERT_FREQUENCY_FT_OFF("The KPI \"{0}\" cannot set a default aggregation on this site."),

  MINING_EXEC_DASHBOARD_CFG_VALIDATION_TOO_MANY_ACTIVITY_DATA_CFGS("The property \"{0}\" has {1} activity configurations; at most {2} are allowed."),
  MINING_EXEC_DASHBOARD_CFG_VALIDATION_DUPLICATE_ACTIVITY_NAME("In \"{0}\", these activities are configured more than once: {1}."),
  MINING_EXEC_DASHBOARD_CFG_VALIDATION_NEGATIVE_COSTS("In \"{0}\", these activities have a negative cost: {1}."),
  MINING_EXEC_DASHBOARD_CFG_VALIDATION_SPECIFIC_ACTIVITIES_DEFINED_FOR_MISSING_EXPECTED_SEQUENCE("In \"{0}\", the activity \"{1}\" lists specific activities but no expected sequence; set it to {2}."),
  MINING_EXEC_DASHBOARD_CFG_VALIDATION_SPECIFIC_ACTIVITIES_DEFINED_FOR_INVALID_EXPECTED_SEQUENCE("In \"{0}\", the activity \"{1}\" with the expected sequence {2} cannot list specific activities: {3}."),

  MINING_RECIPE_PROVISIONING_DUPLICATE_NAME("A mining process named \"{0}\" already exists."),
  MINING_RECIPE_PROVISIONING_GENERIC_FAILURE("The mining process could not be provisioned because of an unexpected problem."),
  MINING_RECIPE_PROVISIONING_FAILED_TO_SYNC("The mining process {0} was provisioned, but its initial data sync could not be started.");

  private final String messagePattern;

  ErrorCode(String messagePattern) {
    this.messagePattern = messagePattern;
  }

  public String getMessagePattern() {
    return messagePattern;
  }
}
