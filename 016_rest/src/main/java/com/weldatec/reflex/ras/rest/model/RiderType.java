package com.weldatec.reflex.ras.rest.model;

/**
 * Maps each rider kind to the boolean stored in Rider's mandatory flag.
 */
public enum RiderType {

  /**
   * Optional rider, so it can be combined with several base covers.
   */
  OPTIONAL_RIDER(Boolean.FALSE),

  /**
   * Mandatory rider. Should only be combined with one base cover.
   */
  MANDATORY_RIDER(Boolean.TRUE);

  private boolean value;

  RiderType(boolean value) {
    this.value = value;
  }

  public boolean value() {
    return this.value;
  }

}
