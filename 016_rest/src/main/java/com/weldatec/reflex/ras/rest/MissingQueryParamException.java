/*
 * Unchecked exception for absent query parameters, naming either one parameter or a set of
 * alternatives of which one is required.
 */
package com.weldatec.reflex.ras.rest;

import java.util.ArrayList;
import java.util.List;

public class MissingQueryParamException extends RuntimeException {

  public MissingQueryParamException(String param) {
    super("Missing query parameter. [name:" + param + "]");
  }

  public MissingQueryParamException(String param, Throwable cause) {
    super("Missing query parameter. [name:" + param + "]", cause);
  }

  public MissingQueryParamException(String firstParam, String secondParam, String... furtherParams) {
    super("Missing query parameter. At least one of the following parameters must be specified: " + params(firstParam,
        secondParam, furtherParams));
  }

  /**
   * Requires at least two names; the list prints via ArrayList.toString, so params("a", "b")
   * yields "[a, b]".
   */
  private static List<String> params(String firstParam, String secondParam, String... furtherParams) {
    List<String> params = new ArrayList<>();
    params.add(firstParam);
    params.add(secondParam);
    for (String param : furtherParams) {
      params.add(param);
    }
    return params;
  }
}
