/*
 * Turns a string, number or date variable into display text. Strings pass through unchanged,
 * numbers are rounded and formatted with an optional unit suffix, and dates are wrapped in a date
 * value and formatted by precision and time zone. Callers can ask isFormattingSupported first to
 * avoid the exception that format throws for other variable types.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.DateValueImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.NumberValueImpl;

import org.springframework.stereotype.Component;

@Component
public class VariableFormatter {

    /**
     * Accepts exactly the three types that format handles, so the two methods must be changed
     * together.
     */
    public boolean isFormattingSupported(Variable<?> variable) {
        return variable instanceof StringVariable || variable instanceof NumberVariable || variable instanceof DateVariable;
    }

    public String format(Variable<?> variable, Language language, FormatProvider formatProvider) {
        Preconditions.checkArgument(variable != null, "Variable to format must not be null");
        Preconditions.checkArgument(language != null, "Language must not be null");
        // Checked in the order string, number, date; a variable implementing several of these
        // interfaces takes the first matching branch.
        if (variable instanceof StringVariable) {
            return formatStringVariable((StringVariable) variable);
        } else if (variable instanceof NumberVariable) {
            return formatNumberVariable((NumberVariable) variable, language, formatProvider);
        } else if (variable instanceof DateVariable) {
            return formatDateVariable((DateVariable) variable, language, formatProvider);
        } else {
            throw new UnsupportedOperationException(
                    String.format("Variables of type '%s' cannot be formatted at the moment.", variable.getClass().getSimpleName()));
        }
    }

    /**
     * The value is returned as stored; language and provider play no part.
     */
    private String formatStringVariable(StringVariable variable) {
        return variable.getValue();
    }

    private String formatNumberVariable(NumberVariable variable, Language language, FormatProvider formatProvider) {
        NumberValueFormatter numberValueFormatter =
                new NumberValueFormatterImpl(new NumberValueFormatter.FormatConfiguration(variable), language, formatProvider);
        String value = numberValueFormatter.format(new NumberValueImpl(variable.getValue()));
        // Compared by identity with the dimensionless unit, which gets no suffix; any other unit
        // appends a space and its name, so value 12.5 with precision 2 and a unit named m gives
        // 12.50 m under the default format in an English locale.
        String unit = variable.getUnit() == OneUnit.ONE ? "" : " " + variable.getUnit().getName();
        return value + unit;
    }

    private String formatDateVariable(DateVariable variable, Language language, FormatProvider formatProvider) {
        // The raw value is wrapped together with the locale, time zone, precision and rounding
        // mode, and the formatter receives the wrapper's value, so any adjustment DateValueImpl
        // makes from those settings shows in the output.
        DateValueImpl value = new DateValueImpl(variable.getValue(), language.getLocale(),
                                                    variable.getTimeZone(), variable.getPrecision(), variable.getRoundingMode());
        return new DateValueFormatterImpl(new DateValueFormatter.FormatConfiguration(variable),
                                                    language, formatProvider).format(value.getValue());
    }

}
