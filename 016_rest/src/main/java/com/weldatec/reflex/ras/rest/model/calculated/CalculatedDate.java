/*
 * Turns a date variable into a JSON-serialisable calculated element of type DATE whose value is an
 * ISO 8601 string. A caller gets a Factory through from(...). The factory's
 * createCalculatedElement reads the variable's optional date and formats it using the variable's
 * precision. Jackson can also rebuild the element through the annotated constructor.
 */
package com.weldatec.reflex.ras.rest.model.calculated;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.rest.model.DatePrecision;
import com.weldatec.reflex.ras.rest.model.calculated.util.CalculatedElementFactory;

import java.time.ZonedDateTime;
import java.util.Optional;

public final class CalculatedDate extends CalculatedElement<String> {

	public static Factory from(DateVariable rasCalculatedVariable) {
		return new Factory(rasCalculatedVariable);
	}

	@JsonProperty("value")
	@JsonInclude(Include.ALWAYS)
	private String value;

	@JsonCreator
	public CalculatedDate(//
			@JsonProperty("id") String id, //
			@JsonProperty("value") String value) {
		super(id, CalculatedElementType.DATE);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	public static final class Factory extends CalculatedElementFactory<DateVariable, CalculatedDate> {

		private Factory(DateVariable rasCalculatedVariable) {
			super(CalculatedElementType.DATE, rasCalculatedVariable);
		}

		@Override
		protected CalculatedDate createCalculatedElement() {
			String value = null;
			Optional<ZonedDateTime> optionalValue = rasCalculatedVariable.getValue();
			if (optionalValue.isPresent()) {
				// The precision is only looked up when a date exists; an empty Optional skips
				// formatting and leaves the value null.
				DatePrecision datePrecision = DatePrecision.from(rasCalculatedVariable.getPrecision());
				value = datePrecision.formatISO8601Date(optionalValue.get());
			}
			return new CalculatedDate(elementId(), value);
		}

	}

}
