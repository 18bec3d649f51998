/*
 * A Jackson converter that prints a Joda DateTime with the shared RasDateFormat formatter, offset
 * included, and maps null to null.
 */
package com.weldatec.reflex.cep.model.assessment.converter;

import com.fasterxml.jackson.databind.util.StdConverter;

import org.joda.time.DateTime;

public class RasDateSerializer extends StdConverter<DateTime, String> {

	@Override
	public String convert(DateTime value) {
		if (value == null) {
			return null;
		}

		return RasDateFormat.TIMESTAMP_PATTERN.print(value);
	}
}
