/*
 * Holds optional minimum and maximum bounds for a number variable and builds translated violation
 * messages that quote them. Both bounds start absent. setMinimumValue and setMaximumValue round
 * them inward to the data type's display precision through NumberVariableConstraintsHelper. Each
 * message getter returns absent while its bound is absent. Otherwise it formats the bound with a
 * NumberFormat built once in the constructor and passes it to TranslationService as the MINIMUM or
 * MAXIMUM placeholder. Equality and hashing cover the inherited state plus both bounds.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DefaultFormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.FormatProvider;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Deque;
import java.util.Objects;

public class NumberVariableConstraintsImpl
        extends AbstractVariableConstraintsImpl
        implements NumberVariableConstraints {
    /**
     * Field initializers run before the rest of the constructor body, so this provider already
     * exists when the constructor builds numberFormat from it.
     */
    private final FormatProvider formatProvider = new DefaultFormatProvider();
    /**
     * Absent until setMinimumValue runs; no method here sets a bound back to absent.
     */
    private Optional<BigDecimal> minimumValue = Optional.absent();
    private Optional<BigDecimal> maximumValue = Optional.absent();
    private final NumberDataTypeDescriptor dataTypeDescriptor;
    private final MessageDescriptor minimumValueMessageDescriptor;
    private final MessageDescriptor maximumValueMessageDescriptor;
    /**
     * Built once from the display precision and the language, then reused by both message getters.
     */
    private final NumberFormat numberFormat;

    public NumberVariableConstraintsImpl(Require variable,
                                         Deque<String> context,
                                         NumberDataTypeDescriptor dataTypeDescriptor,
                                         MessageDescriptor minValueMessageDescriptor,
                                         MessageDescriptor maxValueMessageDescriptor,
                                         String language) {
        super(variable, context, language);
        this.dataTypeDescriptor = dataTypeDescriptor;
        this.minimumValueMessageDescriptor = minValueMessageDescriptor;
        this.maximumValueMessageDescriptor = maxValueMessageDescriptor;
        // Calling get() on the provider's Optional throws if no format exists for this precision
        // and language, so construction fails instead of leaving numberFormat unset.
        this.numberFormat = formatProvider.getNumberFormat(
                dataTypeDescriptor.getDisplayPrecision(),
                Language.parse(language)).get();
    }

    @Override
    public Optional<BigDecimal> getMinimumValue() {
        return this.minimumValue;
    }

    @Override
    public Optional<String> getMinimumValueViolationMessage() {
        // transform runs the lambda only when a minimum is present, so an absent bound yields an
        // absent message. The number is rendered through numberFormat, not BigDecimal.toString, so
        // the quoted text follows the display precision and the language's number format.
        return this.getMinimumValue().transform(minimum -> TranslationService.translate(
                this.language,
                this.minimumValueMessageDescriptor,
                new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MINIMUM, this.numberFormat.format(minimum))
        ));
    }

    @Override
    public Optional<BigDecimal> getMaximumValue() {
        return this.maximumValue;
    }

    @Override
    public Optional<String> getMaximumValueViolationMessage() {
        return this.getMaximumValue().transform(maximum -> TranslationService.translate(
                this.language,
                this.maximumValueMessageDescriptor,
                new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MAXIMUM, this.numberFormat.format(maximum))
        ));
    }

    /**
     * Stores {@code ceiling(minimumValue)}, rounded to the display precision of the data type.
     */
    public void setMinimumValue(NumberValue minimumValue) {
        // getValue() unwraps the rounded NumberValue, so only its BigDecimal is kept. A null
        // argument fails inside the helper when round is called on it.
        this.minimumValue = Optional.of(NumberVariableConstraintsHelper.roundMinValue(minimumValue, this.dataTypeDescriptor).getValue());
    }

    /**
     * Stores {@code floor(maximumValue)}, rounded to the display precision of the data type.
     */
    public void setMaximumValue(NumberValue maximumValue) {
        // Same unwrapping as the minimum, with FLOOR, so the stored maximum never exceeds the
        // given one.
        this.maximumValue = Optional.of(NumberVariableConstraintsHelper.roundMaxValue(maximumValue, this.dataTypeDescriptor).getValue());
    }

    @Override
    public int hashCode() {
        // Combines super.hashCode() with both bounds, matching the fields that equals compares.
        return Objects.hash(super.hashCode(), this.minimumValue, this.maximumValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // this class and equals stays symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        NumberVariableConstraintsImpl other = (NumberVariableConstraintsImpl) obj;
        return super.equals(other) &&
                Objects.equals(this.minimumValue, other.minimumValue) &&
                Objects.equals(this.maximumValue, other.maximumValue);
    }
}
