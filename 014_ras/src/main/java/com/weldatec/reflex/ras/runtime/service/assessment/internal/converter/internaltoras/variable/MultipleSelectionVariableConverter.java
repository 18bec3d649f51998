/*
 * Converts an engine multiple selection variable into the API form. The possible options come from
 * the inherited option extraction, the selection type is looked up in the knowledge base under the
 * variable's rendered name, and the current value picks out the selected subset. Constraints are
 * not copied; they are wrapped around the engine variable.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.core.service.assessment.converter.TagConverter;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.MultipleSelectionVariableImpl;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("toRasApiMultipleSelectionVariableConverter")
public class MultipleSelectionVariableConverter
        extends AbstractSelectionVariableConverter<MultipleSelectionVariableImpl, MultiSelectionVariable> {

    @Autowired
    public MultipleSelectionVariableConverter(TagConverter tagConverter) {
        super(tagConverter);
    }

    @Override
    protected MultiSelectionVariable doConvert(MultipleSelectionVariableImpl variable,
            VariableConversionContext conversionContext) {
        final String variableId = variable.getName();
        final Scope scope = this.extractScope(variable);

        final Map<String, SelectionOption> possibleOptions = this.extractOptionIds(variable, conversionContext);
        final KnowledgeBase knowledgeBase = conversionContext.getKnowledgeBase();
        final String selectionType = determineSelectionType(renderVariableName(variable,
                conversionContext.getPrefix()), knowledgeBase);
        // An option is selected when its id is in the variable's value. A null value selects
        // nothing, and ids in the value with no matching option are dropped: for options a, b and
        // c and the value {b, z}, the result is {b}. The order of the set is not defined.
        final Set<SelectionOption> selectedOptions = possibleOptions.values().stream()
                .filter(option -> variable.getValue() != null && variable.getValue().contains(option.getId()))
                .collect(Collectors.toSet());
        // Holds all possible options, in the iteration order of the map's values.
        final SelectionOption[] availableSelectionOptions =
                possibleOptions.values().toArray(new SelectionOption[possibleOptions.size()]);

        return new MultiSelectionVariable(
                this.createAssessmentVariableId(variableId),
                scope,
                selectionType,
                selectedOptions,
                new MultiSelectionVariableConstraintsImpl(variable),
                this.convertMessages(variable),
                variable.isCalculated(),
                availableSelectionOptions);
    }
}
