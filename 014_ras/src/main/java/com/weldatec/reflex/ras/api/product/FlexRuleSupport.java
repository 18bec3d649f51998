/*
 * Implemented by model objects that hold a collection of flex rules.
 */
package com.weldatec.reflex.ras.api.product;

import java.util.Collection;

public interface FlexRuleSupport {

  Collection<FlexRule> getFlexRules();
}
