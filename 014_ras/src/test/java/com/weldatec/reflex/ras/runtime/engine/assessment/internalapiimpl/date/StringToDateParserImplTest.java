/*
 * Runs the parser against each accepted form, checking both the precision and the UTC instant, and
 * against forms it must refuse.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.weldatec.reflex.ras.internalapi.assessment.Pair;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;

import java.text.ParseException;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class StringToDateParserImplTest {

    private final StringToDateParserImpl parser = new StringToDateParserImpl();

    @ParameterizedTest
    @CsvSource({
            "2020, YEAR, 2020-01-01T00:00:00Z",
            "2020-03, MONTH, 2020-03-01T00:00:00Z",
            "2020-03-05, DAY, 2020-03-05T00:00:00Z",
            "2020-03-05T10, HOUR, 2020-03-05T10:00:00Z",
            "2020-03-05T10:30, MINUTE, 2020-03-05T10:30:00Z"})
    void precisionFollowsTheLastPartGiven(String text, DatePrecision precision, String utc) throws ParseException {
        Pair<Date, DatePrecision> parsed = parser.parse(text, Locale.GERMANY);

        assertEquals(precision, parsed.getSecond());
        // For example "2020-03" must equal 2020-03-01T00:00:00Z exactly, so any shift by the
        // default time zone would fail here.
        assertEquals(Date.from(Instant.parse(utc)), parsed.getFirst());
    }

    @ParameterizedTest
    @ValueSource(strings = {"20", "2020-3", "2020-13", "2020-03-05 10:30", "2020-03-05T10:30:15"})
    void otherFormsAreRefused(String text) {
        // "20" lacks the four year digits and "2020-3" the two month digits. " 10:30" and ":15"
        // leave text unread, which fails the length check. "2020-13" passes unresolved parsing and
        // fails only when the date is built.
        assertThrows(ParseException.class, () -> parser.parse(text, Locale.GERMANY));
    }
}
