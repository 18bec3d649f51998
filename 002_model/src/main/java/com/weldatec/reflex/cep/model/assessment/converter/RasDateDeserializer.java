/*
 * A Jackson converter that parses a timestamp string into a Joda DateTime with the shared
 * RasDateFormat formatter and passes null through as null.
 */
package com.weldatec.reflex.cep.model.assessment.converter;

import com.fasterxml.jackson.databind.util.StdConverter;

import org.joda.time.DateTime;

public class RasDateDeserializer extends StdConverter<String, DateTime> {

	@Override
	public DateTime convert(String value) {
		if (value == null) {
			return null;
		}

		return RasDateFormat.TIMESTAMP_PATTERN.parseDateTime(value);
	}
}
