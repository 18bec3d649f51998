/*
 * Labeled identifiable rider that may reference the InsuranceProduct it stands for and be flagged
 * optional, which is false by default. Its id can be taken from that product.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

public class Rider extends AbstractLabeledIdentifiable {

  private InsuranceProduct insuranceProduct;
  private boolean optional = false;

  public Rider() {
    this("", "");
  }

  public Rider(final String id) {
    this(id, "");
  }

  /**
   * Uses the product's id as its own id with an empty label, then stores the product; a null
   * product throws NullPointerException on getId.
   */
  public Rider(final InsuranceProduct insuranceProduct, final boolean optional) {
    this(insuranceProduct.getId(), optional);
    setInsuranceProduct(insuranceProduct);
  }

  /**
   * Delegates with an empty label first, then applies optional, replacing the false default.
   */
  public Rider(final String id, final boolean optional) {
    this(id, "");
    this.setOptional(optional);
  }

  public Rider(final String productId, final String label) {
    super(productId, label);
  }

  /**
   * @return the insuranceProduct
   */
  public InsuranceProduct getInsuranceProduct() {
    return this.insuranceProduct;
  }

  /**
   * @param insuranceProduct the insuranceProduct to set
   */
  public void setInsuranceProduct(final InsuranceProduct insuranceProduct) {
    this.insuranceProduct = insuranceProduct;
  }

  /**
   * @return the optional
   */
  public boolean isOptional() {
    return this.optional;
  }

  /**
   * @param optional the optional to set
   */
  public void setOptional(final boolean optional) {
    this.optional = optional;
  }


}
