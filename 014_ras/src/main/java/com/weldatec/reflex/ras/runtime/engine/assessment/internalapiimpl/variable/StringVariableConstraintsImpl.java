/*
 * Holds optional string constraints (a regular expression plus a minimum and maximum length) and
 * builds translated messages for their violations. Each constraint is a nullable field that is
 * exposed through Optional.fromNullable and cleared by passing null to its setter. Length bounds
 * arrive as NumberValue and are rounded with DOWN at precision 0 before they are stored. The
 * message getters format the lengths with a NumberFormat built once for the language and pass the
 * regex as PATTERN text. Equality and hashing cover the inherited state and all three constraints.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DefaultFormatProvider;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Deque;
import java.util.Objects;

public class StringVariableConstraintsImpl
        extends AbstractVariableConstraintsImpl
        implements StringVariableConstraints {

    /**
     * Precision 0 is passed both to the length rounding and to the format provider, so stored
     * lengths and their printed form use the same precision.
     */
    private static final int INTERNAL_PRECISION = 0;
    private String regularExpression = null;
    private BigDecimal minLength = null;
    private BigDecimal maxLength = null;
    private final MessageDescriptor regexMessageDescriptor;
    private final MessageDescriptor minLengthMessageDescriptor;
    private final MessageDescriptor maxLengthMessageDescriptor;
    private final NumberFormat numberFormat;

    public StringVariableConstraintsImpl(Require variable, Deque<String> context,
                                         MessageDescriptor regexMessageDescriptor, MessageDescriptor minLengthMessageDescriptor,
                                         MessageDescriptor maxLengthMessageDescriptor, String language) {
        super(variable, context, language);
        this.regexMessageDescriptor = regexMessageDescriptor;
        this.minLengthMessageDescriptor = minLengthMessageDescriptor;
        this.maxLengthMessageDescriptor = maxLengthMessageDescriptor;
        // A fresh DefaultFormatProvider is used only here. get() throws if it yields no format for
        // this precision and language, so construction then fails.
        this.numberFormat = new DefaultFormatProvider().getNumberFormat(INTERNAL_PRECISION, Language.parse(language)).get();
    }

    @Override
    public Optional<String> getRegularExpression() {
        return Optional.fromNullable(this.regularExpression);
    }

    @Override
    public Optional<String> getRegexViolationMessage() {
        // A message exists only while a regex is set. The pattern string itself, passed as-is,
        // fills the PATTERN placeholder.
        return this.getRegularExpression().transform(regex -> TranslationService.translate(
                this.language,
                this.regexMessageDescriptor,
                new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.PATTERN, regex)));
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    @Override
    public Optional<BigDecimal> getMinLength() {
        return Optional.fromNullable(this.minLength);
    }

    public void setMinLength(NumberValue minLength) {
        if (minLength == null) {
            this.minLength = null;
        } else {
            // RoundingMode.DOWN truncates toward zero, so a minimum of 3.7 is stored as 3 and -3.7
            // as -3. The minimum is not rounded up here, unlike number bounds.
            this.minLength = minLength.round(INTERNAL_PRECISION, RoundingMode.DOWN).getValue();
        }
    }

    @Override
    public Optional<String> getMinLengthViolationMessage() {
        // Formats the stored, already truncated minimum with numberFormat and inserts it as the
        // MINIMUM placeholder. An absent minimum gives an absent message.
        return this.getMinLength().transform(minimum -> TranslationService.translate(
                this.language,
                this.minLengthMessageDescriptor,
                new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MINIMUM, this.numberFormat.format(minimum))
        ));
    }


    @Override
    public Optional<BigDecimal> getMaxLength() {
        return Optional.fromNullable(this.maxLength);
    }

    public void setMaxLength(NumberValue maxLength) {
        if (maxLength == null) {
            this.maxLength = null;
        } else {
            // Same truncation as the minimum: 5.9 is stored as 5, which for a maximum narrows the
            // allowed range.
            this.maxLength = maxLength.round(INTERNAL_PRECISION, RoundingMode.DOWN).getValue();
        }
    }

    @Override
    public Optional<String> getMaxLengthViolationMessage() {
        return this.getMaxLength().transform(max -> TranslationService.translate(
                this.language,
                this.maxLengthMessageDescriptor,
                new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MAXIMUM, this.numberFormat.format(max))
        ));
    }

    @Override
    public int hashCode() {
        // Combines super.hashCode() with the regex and both lengths, matching the fields that
        // equals compares.
        return Objects.hash(super.hashCode(), this.regularExpression, this.minLength, this.maxLength);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so subclass instances never compare
        // equal and equals stays symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        StringVariableConstraintsImpl other = (StringVariableConstraintsImpl) obj;
        return super.equals(other) &&
                Objects.equals(this.regularExpression, other.regularExpression) &&
                Objects.equals(this.minLength, other.minLength) &&
                Objects.equals(this.maxLength, other.maxLength);
    }
}
