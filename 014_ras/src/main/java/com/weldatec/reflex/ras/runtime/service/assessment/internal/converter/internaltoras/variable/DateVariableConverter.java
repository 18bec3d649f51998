/*
 * Converts internal date variables into API date variables, mapping precision by enum name and
 * converting the value and both constraint bounds from Date to ZonedDateTime in UTC. Constraints
 * are always produced, even when the internal variable has none, in which case all four parts are
 * empty.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DateVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.VariableFormatter;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("toRasApiDateVariableConverter")
public class DateVariableConverter extends AbstractVariableConverter<DateVariableImpl, DateVariable> {

    @Autowired
    VariableFormatter formatter;

    @Override
    protected DateVariable doConvert(DateVariableImpl internalVariable, VariableConversionContext conversionContext) {
        // Checked explicitly so a null input fails with a named message instead of later inside
        // the builder calls.
        Objects.requireNonNull(internalVariable, "'internalVariable' must not be null");

        // Precision is matched by constant name, so an internal precision with no API constant of
        // that name makes valueOf throw IllegalArgumentException.
        return new DateVariable(
            createAssessmentVariableId(internalVariable.getName()),
            extractScope(internalVariable),
            DateVariable.Precision.valueOf(internalVariable.getPrecision().name()),
            convertConstraints(internalVariable, conversionContext),
            convertDate(internalVariable.getValue()),
            convertMessages(internalVariable),
            internalVariable.isCalculated());
    }

    private DateVariableConstraints convertConstraints(DateVariableImpl internalVariable, VariableConversionContext context) {
        ZonedDateTime minimumValue = null;
        ZonedDateTime maximumValue = null;
        String minimumValueViolationMessage = null;
        String maximumValueViolationMessage = null;

        // Without internal constraints all four values stay null, giving constraints whose getters
        // return empty.
        if (internalVariable.getConstraints() != null) {
            // An absent bound becomes null through orNull, and convertDate passes null through.
            minimumValue = convertDate(internalVariable.getConstraints().getMinimumValue().orNull());
            maximumValue = convertDate(internalVariable.getConstraints().getMaximumValue().orNull());
            minimumValueViolationMessage = internalVariable.getConstraints().getMinimumValueViolationMessage().orNull();
            maximumValueViolationMessage = internalVariable.getConstraints().getMaximumValueViolationMessage().orNull();
        }

        return new DateVariableConstraintsImpl(minimumValue, maximumValue, minimumValueViolationMessage, maximumValueViolationMessage);
    }

    /**
     * Keeps the same instant and fixes the zone to UTC regardless of the default time zone. For
     * example, a Date at epoch millisecond 0 becomes 1970-01-01T00:00Z.
     */
    private ZonedDateTime convertDate(Date date) {
        if (date != null) {
            return ZonedDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
        }

        return null;
    }
}
