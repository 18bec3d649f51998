/*
 * Contract for an amount of time expressed in a single unit. The unit enum ties each constant to a
 * java.util.Calendar field and can compare itself with a DatePrecision.
 */
package com.weldatec.reflex.ras.internalapi.values;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;

public interface DurationValue {
    Unit getUnit();

    int getAmount();

    enum Unit {
        // these numbers correspond to java.util.Calendar
        // fields which should be used for date calculations
        YEAR(1),
        MONTH(2),
        WEEK(3),

        DAY(5),

        HOUR(10),
        MINUTE(12),
        ;

        private int calendarField;

        Unit(int calendarField) {
            this.calendarField = calendarField;
        }

        public int getCalendarField() {
            return calendarField;
        }

        /**
         * Maps the precision to the unit constant of the same name and compares declaration order.
         * Constants run from YEAR to MINUTE, so a later one is finer. For example, HOUR against
         * DAY gives ordinal 3 against 2 and returns true, while DAY against DAY returns false.
         */
        public boolean isHigherPrecisionThan(DatePrecision anotherPrecision) {
            Unit convertedPrecision;
            switch (anotherPrecision) {
                case YEAR:
                    convertedPrecision = DurationValue.Unit.YEAR;
                    break;
                case MONTH:
                    convertedPrecision = MONTH;
                    break;
                case DAY:
                    convertedPrecision = DAY;
                    break;
                case HOUR:
                    convertedPrecision = HOUR;
                    break;
                case MINUTE:
                    convertedPrecision = DurationValue.Unit.MINUTE;
                    break;
                default:
                    // Any precision without a matching case throws here instead of producing an
                    // answer.
                    throw new IllegalStateException(String.format("Unknown precision: %s", anotherPrecision));

            }
            return this.compareTo(convertedPrecision) > 0;
        }
    }
}
