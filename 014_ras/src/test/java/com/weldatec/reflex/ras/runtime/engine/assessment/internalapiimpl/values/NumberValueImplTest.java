/*
 * Checks that 2 raised to -2 gives 0.25, comparing with compareTo so that a result with a
 * different scale, such as 0.2500, also passes.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NumberValueImplTest {

    @Test
    void negativeWholeExponentGivesTheReciprocalPower() {
        BigDecimal result = new NumberValueImpl(new BigDecimal("2")).power(new NumberValueImpl(new BigDecimal("-2"))).getValue();

        assertEquals(0, new BigDecimal("0.25").compareTo(result), result::toPlainString);
    }
}
