package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.DateValueImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatterImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DefaultFormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.FormatProvider;

import java.text.DateFormat;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Default implementation of {@link DateVariable}.
 */
public class DateVariableImpl extends VariableImpl<Date, DateDataTypeDescriptor> implements DateVariable {

    /** Default date format */
    private final DateFormat dateFormat;

    /** Format provider with which the date format has been derived */
    private final FormatProvider formatProvider;

    /** Time zone of this date variable */
    private TimeZone timeZone;

    /** Constraints of this date variable */
    private DateVariableConstraints constraints;

    /**
     * Creates a new date variable.
     * 
     * @param assessmentVariableContext
     *            Context of the assessmentVariable containing this variable
     * @param variableName
     *            Name/Id of the variable (english)
     * @param timeZone
     *            Time zone for this date variable.
     * @param date
     *            The date value
     * @param typeDescriptor
     *            Descriptor of the used data type of this date variable
     * @param language
     *            Language of the instantiated variable
     * @param kbFormatProvider
     *            Format provider to format date variable values with; the default format provider is used as
     *            fallback
     * @throws NullPointerException
     *             If the given {@code variableName} is {@code null}
     * @throws NullPointerException
     *             If the given {@code typeDescriptor} is {@code null}
     * @throws NullPointerException
     *             If the given {@code language} is {@code null}
     */
    public DateVariableImpl(AssessmentVariableContext assessmentVariableContext, String variableName, TimeZone timeZone,
            Date date, AssessmentVariableDescriptor typeDescriptor, String language, FormatProvider kbFormatProvider) {
        // The value, descriptor and language are handled by the superclass; getPrecision below
        // reads the data type descriptor, so it only works after this call.
        super(assessmentVariableContext, variableName, date, typeDescriptor, language);

        this.timeZone = timeZone;

        // The language is read back from the superclass rather than the parameter, so the format
        // uses the value the superclass stored.
        final Language parsedLanguage = Language.parse(super.getLanguage());
        // The default format is asked through a supplier, so only when the knowledge base provider
        // supplies none; its get() fails if the default provider yields nothing for this
        // precision, zone and language.
        final DateFormat pattern =
                kbFormatProvider.getDateFormat(this.getPrecision(), timeZone, parsedLanguage).or(
                        () -> new DefaultFormatProvider().getDateFormat(this.getPrecision(), timeZone, parsedLanguage).get());

        // The format is fixed at construction with the time zone given here; a later setTimeZone
        // does not change it.
        this.dateFormat = pattern;

        // The raw knowledge base provider is kept, not the fallback, so placeholder formatting
        // later applies its own fallback through the formatter.
        this.formatProvider = kbFormatProvider;
    }

    /**
     * Creates a new date variable with no value set.
     * 
     * @param assessmentVariableContext
     *            Context of the assessmentVariable containing this variable
     * @param variableName
     *            Name/Id of the variable (english)
     * @param timeZone
     *            Time zone for this date variable.
     * @param typeDescriptor
     *            Descriptor of the used data type of this date variable
     * @param language
     *            Language of the instantiated variable
     * @param kbFormatProvider
     *            Format provider to format date variable values with
     * @throws NullPointerException
     *             If the given {@code variableName} is {@code null}
     * @throws NullPointerException
     *             If the given {@code typeDescriptor} is {@code null}
     * @throws NullPointerException
     *             If the given {@code language} is {@code null}
     */
    public DateVariableImpl(AssessmentVariableContext assessmentVariableContext, String variableName, TimeZone timeZone,
            AssessmentVariableDescriptor typeDescriptor, String language, FormatProvider kbFormatProvider) {
        this(assessmentVariableContext, variableName, timeZone, null, typeDescriptor, language, kbFormatProvider);
    }

    /**
     * Creates a new date variable with no value set. By default the UTC time zone is set.
     * 
     * @param assessmentVariableContext
     *            Context of the assessmentVariable containing this variable
     * @param variableName
     *            Name/Id of the variable (english)
     * @param typeDescriptor
     *            Descriptor of the used data type of this date variable
     * @param language
     *            Language of the instantiated variable
     * @param kbFormatProvider
     *            Format provider to format date variable values with
     * @throws NullPointerException
     *             If the given {@code variableName} is {@code null}
     * @throws NullPointerException
     *             If the given {@code typeDescriptor} is {@code null}
     * @throws NullPointerException
     *             If the given {@code language} is {@code null}
     */
    public DateVariableImpl(AssessmentVariableContext assessmentVariableContext, String variableName,
            AssessmentVariableDescriptor typeDescriptor, String language, FormatProvider kbFormatProvider) {
        // UTC is expressed as a zone offset, so the variable never follows daylight saving rules.
        this(assessmentVariableContext, variableName, TimeZone.getTimeZone(ZoneOffset.UTC), null, typeDescriptor,
                language, kbFormatProvider);
    }

    @Override
    public DatePrecision getPrecision() {
        // The descriptor enum is mapped onto the internal API enum by constant name, so both enums
        // must keep matching names or valueOf throws IllegalArgumentException.
        return DatePrecision.valueOf(getDataTypeDescriptor().getPrecision().name());
    }

    /**
     * Gets the rounding mode.
     */
    @Override
    public DateRounding getRoundingMode() {
        // Same name-based mapping as the precision; a rounding mode missing from DateRounding
        // throws at call time.
        return DateRounding.valueOf(getDataTypeDescriptor().getRoundingMode().name());
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.DATE;
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        // Only the zone used for placeholder formatting and date values changes; the stored date
        // format keeps its original zone.
        this.timeZone = timeZone;
    }

    @Override
    public DateVariableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public void setConstraints(DateVariableConstraints constraints) {
        this.constraints = constraints;
        // The constraints receive this variable's format, so their messages show dates the same
        // way; passing null throws here after the field is already assigned.
        constraints.setDateFormat(dateFormat);
    }

    @Override
    public Collection<Subject> getSubjects() {
        return Arrays.asList(this);
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        final List<TranslationPlaceholder> placeholders = Lists.newArrayList();

        final Language parsedLanguage = Language.parse(super.getLanguage());
        // The formatter is rebuilt on each call from the current state, so it picks up the current
        // time zone and precision.
        final DateValueFormatter valueFormatter =
                new DateValueFormatterImpl(new DateValueFormatter.FormatConfiguration(this), parsedLanguage,
                        formatProvider);

        // Minimum and maximum placeholders appear only for the bounds that are present; the answer
        // placeholder is added after them whenever a value exists.
        if (getConstraints() != null) {
            final Optional<Date> maybeMinimumValue = getConstraints().getMinimumValue();
            if (maybeMinimumValue.isPresent()) {
                final Date minDate = maybeMinimumValue.get();

                placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MINIMUM, valueFormatter
                        .format(minDate)));
            }

            final Optional<Date> maybeMaximumValue = getConstraints().getMaximumValue();
            if (maybeMaximumValue.isPresent()) {
                final Date maxDate = maybeMaximumValue.get();

                placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MAXIMUM, valueFormatter
                        .format(maxDate)));
            }
        }

        if (this.getValue() != null) {
            placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.ANSWER, valueFormatter
                    .format(this.getValue())));
        }

        return Iterables.toArray(placeholders, TranslationPlaceholder.class);
    }

    @Override
    public DateValue getDateValue(Locale locale) {
        // Without a value there is nothing to wrap, so callers get null rather than an empty date
        // value.
        if (!this.isValueSet()) {
            return null;
        }
        return new DateValueImpl(this.getValue(), locale, getTimeZone(), getPrecision(), getRoundingMode());
    }
}
