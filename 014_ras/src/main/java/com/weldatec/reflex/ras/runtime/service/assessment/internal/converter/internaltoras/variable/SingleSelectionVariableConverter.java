/*
 * Converts an engine single selection variable into the API form. The inherited helpers collect
 * the possible options keyed by id and look up the selection type in the knowledge base under the
 * variable's rendered name. The current value is then used as a key into that map to find the
 * selected option.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.core.service.assessment.converter.TagConverter;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.SingleSelectionVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("toRasApiSingleSelectionVariableConverter")
public class SingleSelectionVariableConverter
        extends
            AbstractSelectionVariableConverter<SingleSelectionVariableImpl, SingleSelectionVariable> {

    @Autowired
    public SingleSelectionVariableConverter(TagConverter tagConverter) {
        super(tagConverter);
    }

    @Override
    protected SingleSelectionVariable doConvert(SingleSelectionVariableImpl variable,
            VariableConversionContext conversionContext) {
        final String variableId = variable.getName();
        // The map is keyed by option id, which is what the variable's value holds.
        final Map<String, SelectionOption> optionIds = this.extractOptionIds(variable, conversionContext);
        final Scope scope = this.extractScope(variable);
        final String selectionType = determineSelectionType(renderVariableName(variable,
                conversionContext.getPrefix()), conversionContext.getKnowledgeBase());

        // A value that is not a key of the option map gives a null selected option. The available
        // options follow the iteration order of the map's values.
        return new SingleSelectionVariable(
                this.createAssessmentVariableId(variableId),
                scope,
                selectionType,
                optionIds.get(variable.getValue()),
                this.convertMessages(variable),
                variable.isCalculated(),
                optionIds.values().toArray(new SelectionOption[]{}));
    }
}
