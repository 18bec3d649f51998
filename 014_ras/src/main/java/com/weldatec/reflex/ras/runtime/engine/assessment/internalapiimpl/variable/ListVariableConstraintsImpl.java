/*
 * Holds optional minimum and maximum sizes for a list-type require and builds localized violation
 * messages from them. The setters truncate incoming number values to whole numbers and store them
 * as BigDecimal. The getters wrap them in Optional. Each message getter maps a present bound
 * through a number format built once in the constructor, then passes the formatted text as a
 * placeholder to the translation service. Equality and hash code add both bounds to whatever the
 * superclass compares.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints;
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
import java.util.Optional;

/**
 * Constraints defined for a {@link ListVariable}.
 */
public class ListVariableConstraintsImpl extends AbstractVariableConstraintsImpl implements ListVariableConstraints {
    /** The internal precision used for {@link #getMinSize()} and {@link #getMaxSize()}. */
    private static final int INTERNAL_PRECISION = 0;

    /** Minimum size of list */
    private BigDecimal minSize = null;

    /** Maximum size of list */
    private BigDecimal maxSize = null;

    /** Minimum size violation message */
    private final MessageDescriptor minSizeMessageDescriptor;

    /** Maximum size violation message */
    private final MessageDescriptor maxSizeMessageDescriptor;

    /** Formatter for the minSize and maxSize */
    private final NumberFormat numberFormat;

    /**
     * Creates a new list variable constraint with the given {@code listVariable}.
     * 
     * @param listVariable
     *            Require from which the constraints shall be read
     * @param minSizeMessageDescriptor
     *            Minimum size violation message
     * @param maxSizeMessageDescriptor
     *            Maximum size violation message
     * @param language
     *            Language of the constraints
     * @throws NullPointerException
     *             in case {@code language} is null.
     */
    public ListVariableConstraintsImpl(Require listVariable, Deque<String> context,
            MessageDescriptor minSizeMessageDescriptor, MessageDescriptor maxSizeMessageDescriptor, String language) {
        // The null check runs as an argument expression, so a null language fails with this
        // message before the superclass constructor receives it.
        super(listVariable, context, Objects.requireNonNull(language, "Language must not be null."));
        this.minSizeMessageDescriptor = minSizeMessageDescriptor;
        this.maxSizeMessageDescriptor = maxSizeMessageDescriptor;
        // Precision zero matches the whole-number bounds, so a bound of 3 is rendered without
        // decimals. The get() fails if the default provider has no format for this language.
        this.numberFormat =
                new DefaultFormatProvider().getNumberFormat(INTERNAL_PRECISION, Language.parse(language)).get();
    }

    @Override
    public Optional<BigDecimal> getMinSize() {
        return Optional.ofNullable(minSize);
    }

    public void setMinSize(NumberValue minSize) {
        // A null value clears the bound, so getMinSize and the minimum message both become empty.
        if (minSize == null) {
            this.minSize = null;
        } else {
            // RoundingMode.DOWN truncates toward zero at precision 0, so a minimum of 3.9 is
            // stored as 3.
            this.minSize = minSize.round(INTERNAL_PRECISION, RoundingMode.DOWN).getValue();
        }
    }

    @Override
    public Optional<String> getMinSizeViolationMessage() {
        // This is empty when no minimum is set. Otherwise a stored 3 is formatted and inserted as
        // the MINIMUM placeholder into the translated minimum-size message, using the language
        // kept by the superclass.
        return getMinSize().map(
                minimum -> TranslationService.translate(language, minSizeMessageDescriptor, new TranslationPlaceholderImpl(
                        StaticTranslationPlaceholderIds.MINIMUM, numberFormat.format(minimum))));
    }

    @Override
    public Optional<BigDecimal> getMaxSize() {
        return Optional.ofNullable(maxSize);
    }

    public void setMaxSize(NumberValue maxSize) {
        if (maxSize == null) {
            this.maxSize = null;
        } else {
            // The maximum is truncated the same way, so 7.8 becomes 7, which can make the upper
            // bound stricter than the given value.
            this.maxSize = maxSize.round(INTERNAL_PRECISION, RoundingMode.DOWN).getValue();
        }
    }

    @Override
    public Optional<String> getMaxSizeViolationMessage() {
        // This is empty when no maximum is set. Otherwise the formatted maximum fills the MAXIMUM
        // placeholder of the maximum-size message.
        return getMaxSize().map(
                max -> TranslationService.translate(language, maxSizeMessageDescriptor, new TranslationPlaceholderImpl(
                        StaticTranslationPlaceholderIds.MAXIMUM, numberFormat.format(max))));
    }

    @Override
    public int hashCode() {
        // This combines the superclass hash with both bounds, matching the fields that equals
        // compares.
        return Objects.hash(super.hashCode(), minSize, maxSize);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        // Both the superclass comparison and an exact class match are required, so instances of a
        // subclass never equal this class. The class check also guards the cast below.
        if (super.equals(obj) && this.getClass().equals(obj.getClass())) {
            ListVariableConstraintsImpl other = (ListVariableConstraintsImpl) obj;
            result = Objects.equals(maxSize, other.maxSize) && Objects.equals(minSize, other.minSize);
        } else {
            result = false;
        }
        return result;
    }
}
