package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.math.RoundingMode;

/**
 * Formats {@link NumberValue}s.
 *
 *
 */
public interface NumberValueFormatter {

    /**
     * Holds the rounding mode and the number of fraction digits used to format a number. It is
     * immutable after construction.
     */
    class FormatConfiguration {

        private final RoundingMode roundingMode;
        private final int precision;

        /**
         * Builds an instance of {@link FormatConfiguration} with options required for formatting which is taken from values
         * of the {@link NumberVariable}.
         *
         * @param variable content of this variable is used to configure formatting
         */
        public FormatConfiguration(NumberVariable variable) {
            // The precision is the variable's display precision, not its stored precision.
            this(variable.getRoundingMode(), variable.getDisplayPrecision());
        }

        /**
         * Builds an instance of {@link FormatConfiguration} with given rounding mode and precision.
         *
         * @param roundingMode rounding mode used for formatting
         * @param precision desired precision
         */
        public FormatConfiguration(RoundingMode roundingMode, int precision) {
            this.roundingMode = roundingMode;
            this.precision = precision;
        }

        public int getPrecision() {
            return precision;
        }

        public RoundingMode getRoundingMode() {
            return roundingMode;
        }
    }

    /**
     * Formats provided {@link NumberValue} instance as {@link String}.
     *
     * @param value {@link Number}s value to format
     * @return formatted {@link Number} value as string
     */
    String format(NumberValue value);

}
