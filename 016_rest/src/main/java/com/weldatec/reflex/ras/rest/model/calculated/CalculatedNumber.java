/*
 * Converts a number variable into a NUMBER calculated element holding a BigDecimal. The factory
 * reads the variable's optional value and tries to set its scale to the display precision of the
 * variable's number type. It then hands the result to the constructor.
 */
package com.weldatec.reflex.ras.rest.model.calculated;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.rest.model.calculated.util.CalculatedElementFactory;

import java.math.BigDecimal;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CalculatedNumber extends CalculatedElement<BigDecimal> {

	public static Factory from(NumberVariable rasCalculatedVariable) {
		return new Factory(rasCalculatedVariable);
	}

	@JsonProperty("value")
	@JsonInclude(Include.ALWAYS)
	private BigDecimal value;

	@JsonCreator
	public CalculatedNumber(//
			@JsonProperty("id") String id, //
			@JsonProperty("value") BigDecimal value) {
		super(id, CalculatedElementType.NUMBER);
		this.value = value;
	}

	@Override
	public BigDecimal getValue() {
		return value;
	}

	public static final class Factory extends CalculatedElementFactory<NumberVariable, CalculatedNumber> {

		private static final Logger log = LoggerFactory.getLogger(Factory.class);

		private Factory(NumberVariable rasCalculatedVariable) {
			super(CalculatedElementType.NUMBER, rasCalculatedVariable);
		}

		@Override
		protected CalculatedNumber createCalculatedElement() {
			BigDecimal value = null;
			Optional<BigDecimal> optionalValue = rasCalculatedVariable.getValue();
			if (optionalValue.isPresent()) {
				int precision = rasCalculatedVariable.getNumberVariableType().getDisplayPrecision();
				value = optionalValue.get();
				try {
					// setScale without a rounding mode only succeeds when no digits are lost: 1.5
					// at precision 3 becomes 1.500, but 1.25 at precision 1 throws
					// ArithmeticException.
					value = value.setScale(precision);
				} catch (ArithmeticException e) {
					// On failure a warning is logged and the unscaled value is kept, so the
					// element still carries the full number.
					log.warn("Value of calculated number variable could not be reduced to display precision. "
							+ "[variable:" + elementId() + "] [value:" + value + "] [precision:" + precision + "]");
				}
			}
			return new CalculatedNumber(elementId(), value);
		}

	}

}
