/*
 * Runtime number variable that holds a BigDecimal value together with a changeable unit, optional
 * constraints and a FormatProvider used when rendering. Precisions and the rounding mode are read
 * from the data type descriptor on every call; default and available units come from the variable
 * descriptor. getTranslationPlaceholders turns the constraint bounds and the current value into
 * formatted MINIMUM, MAXIMUM and ANSWER placeholders. getDisplayNumberValue and
 * getInternalNumberValue wrap the value at the matching precision, or return null when no value is
 * set.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.NumberValueImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.FormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatterImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NumberVariableImpl
        extends VariableImpl<BigDecimal, NumberDataTypeDescriptor>
        implements NumberVariable {
    private final FormatProvider formatProvider;
    private NumberVariableConstraints constraints;
    /**
     * Copied once from the data type descriptor in the constructor. After that only setUnit and
     * updateValue change it; the descriptor is not read again.
     */
    private Unit unit;

    public NumberVariableImpl(AssessmentVariableContext context, String name, BigDecimal value,
                              AssessmentVariableDescriptor descriptor, String language, FormatProvider kbFormatProvider) {
        super(context, name, value, descriptor, language);
        this.formatProvider = kbFormatProvider;
        this.unit = getDataTypeDescriptor().getUnit();
    }

    public NumberVariableImpl(AssessmentVariableContext context, String name,
                              AssessmentVariableDescriptor variableDescriptor, String language,
                              FormatProvider kbFormatProvider) {
        // Passes null as the value, so the variable is created without one.
        this(context, name, null, variableDescriptor, language, kbFormatProvider);
    }

    @Override
    public Unit getUnit() {
        return this.unit;
    }

    @Override
    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    @Override
    public int getInternalPrecision() {
        return this.getDataTypeDescriptor().getInternalPrecision();
    }

    @Override
    public int getDisplayPrecision() {
        return this.getDataTypeDescriptor().getDisplayPrecision();
    }

    @Override
    public RoundingMode getRoundingMode() {
        return this.getDataTypeDescriptor().getRoundingMode();
    }

    @Override
    public void updateValue(BigDecimal value, Unit unit) {
        // The unit is checked before setValue runs, so a rejected call leaves both value and unit
        // unchanged. Dimensionless numbers must pass Unit.ONE.
        if (unit == null) {
            throw new IllegalArgumentException("use Unit.ONE for dimensionless numbers");
        }
        this.setValue(value);
        this.unit = unit;
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.BIGDECIMAL;
    }


    @Override
    public NumberVariableConstraints getConstraints() {
        return this.constraints;
    }

    @Override
    public void setConstraints(NumberVariableConstraints constraints) {
        this.constraints = constraints;
    }

    @Override
    public Optional<Unit> getDefaultUnit() {
        return this.getVariableDescriptor().getDefaultUnit();
    }

    @Override
    public List<Unit> getAvailableUnits() {
        return this.getVariableDescriptor().getAvailableUnits();
    }

    @Override
    public Collection<Subject> getSubjects() {
        // The variable is its own and only message subject.
        return Arrays.asList(this);
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        List<TranslationPlaceholder> translationPlaceholders = Lists.newArrayList();
        // One formatter, built from this variable's format configuration, its language and the
        // FormatProvider given at construction, renders all three placeholders so they are
        // formatted alike.
        NumberValueFormatter valueFormatter = new NumberValueFormatterImpl(new NumberValueFormatter.FormatConfiguration(this), Language.parse(this.getLanguage()), this.formatProvider);
        // Constraints are optional. When none are set, only the ANSWER placeholder can be
        // produced.
        if (this.getConstraints() != null) {
            Optional<BigDecimal> maybeMinimumValue = this.getConstraints().getMinimumValue();
            if (maybeMinimumValue.isPresent()) {
                // The raw bound is wrapped with the display precision, this variable's rounding
                // mode and its current unit, so it renders the same way as the answer.
                NumberValue minimumNumberValue = new NumberValueImpl(maybeMinimumValue.get(), this.getDisplayPrecision(), this.getRoundingMode(), this.getUnit());
                translationPlaceholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MINIMUM, valueFormatter.format(minimumNumberValue)));
            }

            Optional<BigDecimal> maybeMaximumValue = this.getConstraints().getMaximumValue();
            if (maybeMaximumValue.isPresent()) {
                NumberValue maximumNumberValue = new NumberValueImpl(maybeMaximumValue.get(), this.getDisplayPrecision(), this.getRoundingMode(), this.getUnit());
                translationPlaceholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.MAXIMUM, valueFormatter.format(maximumNumberValue)));
            }
        }

        // Tests getValue() for null directly, whereas getNumberValue uses isValueSet.
        if (this.getValue() != null) {
            NumberValueImpl numberValue = new NumberValueImpl(this.getValue(), this.getDisplayPrecision(), this.getRoundingMode(), this.getUnit());
            translationPlaceholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.ANSWER, valueFormatter.format(numberValue)));
        }

        // Order is MINIMUM, MAXIMUM, ANSWER, each added only when present. Constraints with only a
        // maximum plus a set value give the two entries MAXIMUM and ANSWER; no constraints and no
        // value give an empty array.
        return Iterables.toArray(translationPlaceholders, TranslationPlaceholder.class);
    }

    @Override
    public NumberValue getDisplayNumberValue() {
        return this.getNumberValue(this.getDisplayPrecision());
    }

    @Override
    public NumberValue getInternalNumberValue() {
        return this.getNumberValue(this.getInternalPrecision());
    }

    /**
     * Shared by the display and internal getters. It returns null instead of a NumberValue when no
     * value is set, so callers must check for null. Otherwise it wraps the value with the
     * requested precision and the current rounding mode and unit.
     */
    private NumberValue getNumberValue(int precision) {
        if (!this.isValueSet()) {
            return null;
        }
        return new NumberValueImpl(this.getValue(), precision, this.getRoundingMode(), this.getUnit());
    }
}
