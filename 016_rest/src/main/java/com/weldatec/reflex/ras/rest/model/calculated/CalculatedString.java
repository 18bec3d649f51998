/*
 * Converts a string variable into a STRING calculated element. It passes the variable's optional
 * text unchanged, together with the element id, to the constructor, which Jackson also uses to
 * rebuild the element from JSON.
 */
package com.weldatec.reflex.ras.rest.model.calculated;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.rest.model.calculated.util.CalculatedElementFactory;

import java.util.Optional;

public class CalculatedString extends CalculatedElement<String> {

	public static Factory from(StringVariable rasCalculatedVariable) {
		return new Factory(rasCalculatedVariable);
	}

	@JsonProperty("value")
	@JsonInclude(Include.ALWAYS)
	private String value;

	@JsonCreator
	public CalculatedString(//
			@JsonProperty("id") String id, //
			@JsonProperty("value") String value) {
		super(id, CalculatedElementType.STRING);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	public static final class Factory extends CalculatedElementFactory<StringVariable, CalculatedString> {

		private Factory(StringVariable rasCalculatedVariable) {
			super(CalculatedElementType.STRING, rasCalculatedVariable);
		}

		@Override
		protected CalculatedString createCalculatedElement() {
			String value = null;
			Optional<String> optionalValue = rasCalculatedVariable.getValue();
			// An empty Optional leaves the value null; a present empty string is kept as is.
			if (optionalValue.isPresent()) {
				value = optionalValue.get();
			}
			return new CalculatedString(elementId(), value);
		}

	}

}
