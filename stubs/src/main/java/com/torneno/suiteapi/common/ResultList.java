// Stands in for the platform's result list: a result code for each item asked for (-1: not found).
package com.torneno.suiteapi.common;

public class ResultList {
  private final Integer[] resultCodes;

  public ResultList(Integer[] resultCodes) {
    this.resultCodes = resultCodes;
  }

  public Integer[] getResultCodes() {
    return resultCodes;
  }
}
