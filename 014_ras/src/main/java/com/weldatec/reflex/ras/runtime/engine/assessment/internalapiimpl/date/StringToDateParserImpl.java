package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.date;

import com.weldatec.reflex.ras.internalapi.assessment.Pair;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.StringToDateParser;
import com.weldatec.reflex.ras.runtime.util.DateUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.time.DateTimeException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the forms uuuu[-MM[-dd['T'HH[:mm]]]] in UTC; the last part present gives the precision,
 * e.g. "2020-03" is MONTH and "2020-03-05T10" is HOUR.
 */
public class StringToDateParserImpl implements StringToDateParser {

	/**
	 * Only these optional sections are accepted. Seconds, a space before the time, a one-digit
	 * month or a year shorter than four digits all fail.
	 */
	private static final String PATTERN = "uuuu[-MM[-dd['T'HH[:mm]]]]";

	@Override
	public Pair<Date, DatePrecision> parse(String dateString, Locale locale) throws ParseException {
		// Unresolved parsing keeps exactly the fields present in the text.
		ParsePosition position = new ParsePosition(0);
		TemporalAccessor fields = DateTimeFormatter.ofPattern(PATTERN, locale).parseUnresolved(dateString, position);
		// On failure parseUnresolved sets the error index. Trailing text such as ":15" leaves the
		// index short of the length, so both cases count as unparseable.
		if (fields == null || position.getErrorIndex() >= 0 || position.getIndex() != dateString.length()) {
			// The error index is -1 when unset, so the offset falls back to where parsing stopped.
			throw new ParseException("Unparseable date: '" + dateString + "'", Math.max(position.getErrorIndex(), position.getIndex()));
		}

		DatePrecision precision = DatePrecision.YEAR;
		// Checked from finest to coarsest, because a finer field is only present when all coarser
		// ones are.
		if (fields.isSupported(ChronoField.MINUTE_OF_HOUR)) {
			precision = DatePrecision.MINUTE;
		} else if (fields.isSupported(ChronoField.HOUR_OF_DAY)) {
			precision = DatePrecision.HOUR;
		} else if (fields.isSupported(ChronoField.DAY_OF_MONTH)) {
			precision = DatePrecision.DAY;
		} else if (fields.isSupported(ChronoField.MONTH_OF_YEAR)) {
			precision = DatePrecision.MONTH;
		}

		try {
			// Missing parts default to the first month, first day and midnight.
			return new Pair<>(Date.from(DateUtils.date(dateString, ZoneOffset.UTC).toInstant()), precision);
		} catch (DateTimeException e) {
			// e.g. "2020-13" or "2021-02-30"
			ParseException parseException = new ParseException("Invalid date: '" + dateString + "'", 0);
			// ParseException has no constructor that takes a cause, so the cause is attached here.
			parseException.initCause(e);
			throw parseException;
		}
	}
}
