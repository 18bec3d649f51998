/*
 * Converts an internal Label into a LabelVariable with global scope, using the label's name as id,
 * its unique label id, translation, help text and sub text. It extends
 * AbstractStructuredObjectVariableConverter rather than AbstractVariableConverter, so the optional
 * flag, assigned-to default and declarative statements are not set.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.LabelVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import org.springframework.stereotype.Component;

@Component
public class LabelVariableConverter extends AbstractStructuredObjectVariableConverter<Label, LabelVariable> {

    @Override
    protected LabelVariable doConvert(Label label, VariableConversionContext conversionContext) {
        LabelVariable labelVariable = new LabelVariable(new AssessmentVariableId(label.getName()), label.getUniqueLabelId(), Scope.global());
        labelVariable.setLabel(label.getTranslation());
        labelVariable.setHelpText(label.getHelpText());
        labelVariable.setSubText(label.getSubText());
        return labelVariable;
    }
}
