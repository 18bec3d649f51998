package com.weldatec.reflex.ras.internalapi.assessment.date;

import com.weldatec.reflex.ras.internalapi.assessment.Pair;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Interface for parsers which can parse a date from a string in a given locale.
 */
public interface StringToDateParser {

	/**
	 * Tries to parse a given {@link String} for a {@link Date}.
	 * 
	 * @param dateString the string to parse
	 * @param locale the locale to use while parsing
	 * @return a pair of date and the date's respective precision
	 * @throws ParseException in case the string cannot be parsed
	 */
	Pair<Date, DatePrecision> parse(String dateString, Locale locale) throws ParseException;
}
