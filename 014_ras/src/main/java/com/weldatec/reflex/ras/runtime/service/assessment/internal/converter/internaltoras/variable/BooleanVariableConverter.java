/*
 * Converts internal boolean variables into API boolean variables, passing the value, true and
 * false labels, calculated flag and converted messages through unchanged.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.BooleanVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import org.springframework.stereotype.Component;

@Component("toRasApiBooleanVariableConverter")
public class BooleanVariableConverter extends AbstractVariableConverter<BooleanVariableImpl, BooleanVariable> {

    /**
     * The id is the plain variable name; the value is passed as-is, so an unset internal value
     * stays unset in the result.
     */
    @Override
    protected BooleanVariable doConvert(BooleanVariableImpl variable, VariableConversionContext conversionContext) {
        String variableId = variable.getName();
        Scope scope = extractScope(variable);

        return new BooleanVariable(
            createAssessmentVariableId(variableId),
            scope,
            variable.getValue(),
            convertMessages(variable),
            variable.getTrueLabel(),
            variable.getFalseLabel(),
            variable.isCalculated()
        );
    }

}
