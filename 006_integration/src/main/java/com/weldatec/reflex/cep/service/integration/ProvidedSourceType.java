/*
 * Fixed set of source types, each tied to a string key; `isValid` scans every constant and accepts
 * only an exact, case-sensitive key match, so null returns false.
 */
package com.weldatec.reflex.cep.service.integration;

public enum ProvidedSourceType {
  CUSTOMER_PORTAL("CustomerPortal"),
  THIRD_PARTY_SERVICE("ThirdPartyService");

  private String key;

  ProvidedSourceType(String key) {
    this.key = key;
  }

  public String key() {
    return key;
  }

  public static boolean isValid(String key) {
    for (ProvidedSourceType type : ProvidedSourceType.values()) {
      if (type.key().equals(key)) {
        return true;
      }
    }
    return false;
  }
}
