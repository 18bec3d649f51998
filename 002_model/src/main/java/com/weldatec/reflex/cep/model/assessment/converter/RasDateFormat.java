/*
 * Holds the Joda formatter shared by the date converters, which prints with a time-zone offset and
 * parses strings with or without one.
 */
package com.weldatec.reflex.cep.model.assessment.converter;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public final class RasDateFormat {

	private RasDateFormat() {

	}

	// the datetime format used: "yyyy-MM-dd'T'HH:mm:ssZZ", but that allows
	// dates to have no timezone.
	private static final DateTimeFormatter isoWithZone =
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
	private static final DateTimeFormatter isoWithoutZone =
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * When parsing, a string with a trailing offset matches the first parser and one without it
	 * falls back to the second. Printing uses only the zoned pattern, so output always carries an
	 * offset.
	 */
	public static final DateTimeFormatter TIMESTAMP_PATTERN = new DateTimeFormatterBuilder()
		.append(isoWithZone.getPrinter(), new DateTimeParser[] {isoWithZone.getParser(), isoWithoutZone.getParser()})
		.toFormatter();
}
