/*
 * Holds an optional earliest and latest date for a date variable and builds translated violation
 * messages for them. The setters round each incoming DateValue to the precision of the variable's
 * date data type through DateVariableConstraintsHelper, then keep only the resulting Date. The
 * DateFormat used in the messages arrives separately through setDateFormat. It must be set before
 * a message is requested for a bound that is present. Equality adds the two bounds to the base
 * class's variable and context.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.text.DateFormat;
import java.util.Date;
import java.util.Deque;
import java.util.Objects;

public class DateVariableConstraintsImpl extends AbstractVariableConstraintsImpl implements DateVariableConstraints {
    /**
     * Guava Optionals that stay absent until the matching setter runs; the getters return them
     * directly.
     */
    private Optional<Date> minimumValue = Optional.absent();
    private Optional<Date> maximumValue = Optional.absent();
    private final DateDataTypeDescriptor dataTypeDescriptor;
    private final MessageDescriptor minimumValueMessageDescriptor;
    private final MessageDescriptor maximumValueMessageDescriptor;
    /**
     * The constructor does not set this, so it stays null until setDateFormat is called.
     */
    private DateFormat dateFormat;

    public DateVariableConstraintsImpl(
            final Require variable,
            final Deque<String> context,
            final DateDataTypeDescriptor dataTypeDescriptor,
            final MessageDescriptor minValueDescriptor,
            final MessageDescriptor maxValueDescriptor,
            final String language) {
        super(variable, context, language);
        this.dataTypeDescriptor = dataTypeDescriptor;
        this.minimumValueMessageDescriptor = minValueDescriptor;
        this.maximumValueMessageDescriptor = maxValueDescriptor;
    }

    @Override
    public Optional<Date> getMinimumValue() {
        return minimumValue;
    }

    @Override
    public Optional<String> getMinimumValueViolationMessage() {
        // transform runs only when a minimum is present, so an absent bound gives an absent
        // message and never touches dateFormat.
        return getMinimumValue().transform(minimum -> TranslationService.translate(
                language,
                minimumValueMessageDescriptor,
                new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MINIMUM, dateFormat.format(minimum))
        ));
    }

    @Override
    public Optional<Date> getMaximumValue() {
        return maximumValue;
    }

    @Override
    public Optional<String> getMaximumValueViolationMessage() {
        // Mirrors the minimum message, using the maximum descriptor and the MAXIMUM placeholder.
        return getMaximumValue().transform(maximum -> TranslationService.translate(
                language,
                maximumValueMessageDescriptor,
                new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MAXIMUM, dateFormat.format(maximum))
        ));
    }

    public void setMinimumValue(final DateValue value) {
        // The precision is read from the data type descriptor on every call, not cached.
        final DatePrecision datePrecision = DatePrecision.from(dataTypeDescriptor.getPrecision());
        // The value must be non-null. A later call replaces the stored minimum rather than
        // combining with it.
        minimumValue = Optional.of(DateVariableConstraintsHelper.roundMinValue(value, datePrecision).getValue());
    }

    public void setMaximumValue(final DateValue value) {
        final DatePrecision datePrecision = DatePrecision.from(dataTypeDescriptor.getPrecision());
        // The maximum is rounded DOWN, the counterpart of the minimum, which is rounded UP. The
        // result replaces any earlier maximum.
        maximumValue = Optional.of(DateVariableConstraintsHelper.roundMaxValue(value, datePrecision).getValue());
    }

    @Override
    public void setDateFormat(final DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public int hashCode() {
        // Descriptors, language and dateFormat are left out, matching equals.
        return Objects.hash(super.hashCode(), minimumValue, maximumValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateVariableConstraintsImpl other = (DateVariableConstraintsImpl) obj;

        // The base class checks class, variable and context before the two bounds are compared.
        return super.equals(other)
                && Objects.equals(this.minimumValue, other.minimumValue)
                && Objects.equals(this.maximumValue, other.maximumValue);
    }
}
