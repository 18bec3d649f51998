package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable;
import com.weldatec.reflex.ras.internalapi.assessment.StructuredObject;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

/**
 * Variable converter for non {@linkplain com.weldatec.reflex.ras.internalapi.assessment.variable.Variable}
 * entities extending the {@linkplain StructuredObject} interface.
 */
public abstract class AbstractStructuredObjectVariableConverter<S extends StructuredObject, T extends AbstractAssessmentVariable>
    extends AbstractEntityConverter<S, T, VariableConversionContext> {

    /**
     * Does the business logic of the conversion.
     *
     * @param sourceEntity The {@linkplain StructuredObject} to convert.
     * @param conversionContext The {@linkplain VariableConversionContext} for the current conversion.
     * @return The converted {@linkplain AbstractAssessmentVariable}.
     */
    protected abstract T doConvert(S sourceEntity, VariableConversionContext conversionContext);

    /**
     * Delegates straight to doConvert; unlike the Variable converters, no optional flag, default
     * assignment or texts are copied here.
     */
    @Override
    public T convert(S sourceEntity, VariableConversionContext conversionContext) {
        return doConvert(sourceEntity, conversionContext);
    }
}
