package com.weldatec.reflex.ras.internalapi.assessment.result;

import java.math.BigDecimal;

/**
 * This is a portion of the actual results considered during assessment.
 */
public interface NumberResultAttribute extends ResultAttribute<BigDecimal> {

}
