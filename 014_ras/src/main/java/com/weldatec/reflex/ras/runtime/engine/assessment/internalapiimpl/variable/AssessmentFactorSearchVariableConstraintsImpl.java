/*
 * Holds the minimum and maximum number of factors a search variable may have, and turns each bound
 * that is set into a translated violation message. Bounds arrive as NumberValue and are rounded to
 * whole numbers. A bound stays absent until its setter receives a non-null value. Messages format
 * the bounds with a NumberFormat built once in the constructor for the variable's language, using
 * the same zero decimal places as the stored bounds.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DefaultFormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.FormatProvider;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Deque;
import java.util.Objects;
import java.util.Optional;

public class AssessmentFactorSearchVariableConstraintsImpl extends AbstractVariableConstraintsImpl implements AssessmentFactorSearchVariableConstraints {
    /**
     * Factor counts are whole numbers, so no decimal places are kept.
     */
    private final int INTERNAL_PRECISION = 0;

    private final MessageDescriptor minFactorCountMessageDescriptor;
    private final MessageDescriptor maxFactorCountMessageDescriptor;
    /**
     * A fixed default provider, consulted only in the constructor to obtain numberFormat.
     */
    private final FormatProvider formatProvider = new DefaultFormatProvider();
    private final NumberFormat numberFormat;
    /**
     * Both bounds stay null until their setter receives a non-null value, and the getters expose
     * that as an empty Optional.
     */
    private BigDecimal minimumValue;
    private BigDecimal maximumValue;

    public AssessmentFactorSearchVariableConstraintsImpl(final Require variable,
                                                         final Deque<String> context,
                                                         final MessageDescriptor minFactorCountDescriptor,
                                                         final MessageDescriptor maxFactorCountDescriptor,
                                                         final String language) {
        super(variable, context, language);

        Objects.requireNonNull(minFactorCountDescriptor);
        Objects.requireNonNull(maxFactorCountDescriptor);

        this.minFactorCountMessageDescriptor = minFactorCountDescriptor;
        this.maxFactorCountMessageDescriptor = maxFactorCountDescriptor;

        // The language tag is parsed and the provider's result is unwrapped with get(), so
        // construction relies on a format being available for that language.
        numberFormat = formatProvider.getNumberFormat(INTERNAL_PRECISION, Language.parse(language)).get();
    }

    public void setMinNumberOfFactors(NumberValue value) {
        if(value != null) {
            // The minimum is rounded DOWN and the maximum UP, so a fractional limit widens the
            // allowed range: a minimum of 2.7 is stored as 2, and a maximum of 5.2 as 6. A null
            // value leaves any earlier minimum in place.
            minimumValue = value.round(INTERNAL_PRECISION, RoundingMode.DOWN).getValue();
        }
    }

    @Override
    public Optional<BigDecimal> getMinNumberOfFactors() {
        return Optional.ofNullable(minimumValue);
    }

    public void setMaxNumberOfFactors(NumberValue value) {
        if(value != null) {
            // A null value leaves any earlier maximum in place.
            maximumValue = value.round(INTERNAL_PRECISION, RoundingMode.UP).getValue();
        }
    }

    @Override
    public Optional<BigDecimal> getMaxNumberOfFactors() {
        return Optional.ofNullable(maximumValue);
    }

    @Override
    public Optional<String> getMinNumberOfFactorsViolationMessage() {
        // Empty when no minimum is set. Otherwise the minimum descriptor is translated, with the
        // MINIMUM placeholder filled by the bound formatted without decimals.
        return getMinNumberOfFactors()
                .map(minimum -> TranslationService.translate(
                        language,
                        minFactorCountMessageDescriptor,
                        new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MINIMUM, numberFormat.format(minimum))
                ));
    }

    @Override
    public Optional<String> getMaxNumberOfFactorsViolationMessage() {
        // Follows the same pattern as the minimum message, using the maximum descriptor and the
        // MAXIMUM placeholder.
        return getMaxNumberOfFactors()
                .map(maximum -> TranslationService.translate(
                        language,
                        maxFactorCountMessageDescriptor,
                        new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MAXIMUM, numberFormat.format(maximum))
                ));
    }
}
