/*
 * Answers whether a product with a given name is currently held as a fact in the rule engine
 * session passed in at construction, which must not be null.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductManager;

import java.util.Objects;

import org.kie.api.runtime.KieSession;

public class InsuranceProductManagerImpl implements InsuranceProductManager {

  private KieSession session;

  public InsuranceProductManagerImpl(KieSession session) {
    this.session = Objects.requireNonNull(session);
  }

  public boolean isSelected(String productId) {
    // Filters all session facts down to InsuranceProduct objects with exactly that name; one match
    // is enough for true.
    return !session.getObjects(object -> {
      if (!(object instanceof InsuranceProduct)) {
        return false;
      }
      InsuranceProduct product = (InsuranceProduct) object;
      return product.getName().equals(productId);
    }).isEmpty();
  }

}
