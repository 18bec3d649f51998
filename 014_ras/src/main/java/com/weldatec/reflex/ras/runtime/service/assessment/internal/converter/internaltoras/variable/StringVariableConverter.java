/*
 * Converts an engine string variable into the API string variable, passing through the value, the
 * calculated flag and the converted messages and rebuilding the constraints into a
 * StringVariableConstraintsImpl. The engine's constraint optionals are converted to
 * java.util.Optional, and each constraint is then copied together with its message.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StringVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * Converts {@link com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StringVariableImpl} to
 * {@link StringVariable}.
 */
@Component("toRasApiStringVariableConverter")
public class StringVariableConverter extends AbstractVariableConverter<StringVariableImpl, StringVariable> {

    @Override
    protected StringVariable doConvert(StringVariableImpl variable, VariableConversionContext conversionContext) {
        Objects.requireNonNull(variable, "Variable must not be null.");

        final String variableId = variable.getName();
        final Scope scope = this.extractScope(variable);

        return new StringVariable(createAssessmentVariableId(variableId),
                scope,
                this.convertConstraints(variable.getConstraints()),
                variable.getValue(),
                convertMessages(variable),
                variable.isCalculated());
    }

    /**
     * A null internal object yields constraints with nothing set. Each present constraint requires
     * its message: for example, a maximum length of 20 with no message makes orElseThrow throw
     * NoSuchElementException, and the whole conversion fails. Constraints are added in the order
     * regex, maximum, minimum; the order does not affect the result, since each goes to its own
     * field.
     */
    protected StringVariableConstraints convertConstraints(com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints internal) {
        StringVariableConstraintsImpl.Builder builder = StringVariableConstraintsImpl.create();
        if (internal != null) {
            internal.getRegularExpression().toJavaUtil()
                    .ifPresent(regex -> builder.withRegex(regex, internal.getRegexViolationMessage().toJavaUtil().orElseThrow()));
            internal.getMaxLength().toJavaUtil()
                    .ifPresent(maxLength -> builder.withMaxLength(maxLength, internal.getMaxLengthViolationMessage().toJavaUtil().orElseThrow()));
            internal.getMinLength().toJavaUtil()
                    .ifPresent(minLength -> builder.withMinLength(minLength, internal.getMinLengthViolationMessage().toJavaUtil().orElseThrow()));
        }
        return builder.build();
    }
}
