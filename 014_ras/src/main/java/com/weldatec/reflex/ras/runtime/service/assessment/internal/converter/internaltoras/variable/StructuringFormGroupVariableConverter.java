/*
 * Maps a structuring form group to an API form group variable, using the group's name as the
 * variable id, its context name as an insurance product scope, and its translation, help text and
 * sub text as display texts.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.FormGroupVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import org.springframework.stereotype.Component;

@Component
public class StructuringFormGroupVariableConverter
        extends AbstractStructuredObjectVariableConverter<StructuringFormGroup, FormGroupVariable> {

    @Override
    protected FormGroupVariable doConvert(StructuringFormGroup formGroup,
                                          VariableConversionContext conversionContext) {
        // No member conversion or value handling happens here; the form group contributes only
        // identity, scope and texts.
        FormGroupVariable formGroupVariable =
                new FormGroupVariable(new AssessmentVariableId(formGroup.getName()),
                        Scope.insuranceProduct(formGroup.getContext().getName()));
        formGroupVariable.setLabel(formGroup.getTranslation());
        formGroupVariable.setHelpText(formGroup.getHelpText());
        formGroupVariable.setSubText(formGroup.getSubText());
        return formGroupVariable;
    }

}
