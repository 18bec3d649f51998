/*
 * Converts an engine number variable into the API number variable, passing its value through
 * unchanged and building a NumberVariableType from its default unit, available units and display
 * precision. Each unit becomes an API unit with a label and help text translated into the
 * context's language, taken from the knowledge base's unit descriptor. Bounds are wrapped by
 * NumberVariableConstraintsImpl around the engine variable rather than copied.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableType;
import com.weldatec.reflex.ras.api.assessment.variable.Unit;
import com.weldatec.reflex.ras.internalapi.masterdata.unit.UnitDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.NumberVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component(value = "toRasApiNumberVariableConverter")
public class NumberVariableConverter extends AbstractVariableConverter<NumberVariableImpl, NumberVariable> {

    @Override
    protected NumberVariable doConvert(NumberVariableImpl variable, VariableConversionContext conversionContext) {
         final String variableId = variable.getName();
         final NumberVariableType numberVariableType = this.extractNumberVariableType(variable, conversionContext);
         final Scope scope = this.extractScope(variable);
         final NumberVariableConstraints constraints = this.convertConstraints(variable);

        return new NumberVariable(createAssessmentVariableId(variableId),
                scope,
                numberVariableType,
                constraints,
                variable.getValue(),
                convertMessages(variable),
                variable.isCalculated());
    }

    /**
     * Returns null for a dimensionless unit, so callers must accept a missing unit. Otherwise the
     * knowledge base's unit descriptor supplies both the translation for the language string and
     * the help text, and the unit's own name becomes the API unit's first argument.
     */
    private Unit convert(com.weldatec.reflex.ras.internalapi.values.units.Unit internal, VariableConversionContext conversionContext) {
        if (internal.isDimensionless()) {
            return null; // dimensionless units have no API unit
        }
        UnitDescriptor unitDescriptor = conversionContext.getKnowledgeBaseDescriptor().getUnitDescriptor(internal);
        String language = conversionContext.getLanguage().toString();
        String unitTranslation = TranslationService.translate(
                language,
                unitDescriptor);
        return new Unit(internal.getName(), unitTranslation, unitDescriptor.getHelpText(language));
    }

    private NumberVariableType extractNumberVariableType(NumberVariableImpl variable, VariableConversionContext conversionContext){
        // An absent default unit and a dimensionless one both end up as null here.
        Unit defaultUnit = variable.getDefaultUnit()
                .isPresent() ? convert(variable.getDefaultUnit()
                .get(), conversionContext) : null;
        List<Unit> availableUnit = convert(variable.getAvailableUnits(), conversionContext);
        int displayPrecision = variable.getDisplayPrecision();
        return new NumberVariableType(defaultUnit, availableUnit, displayPrecision);
    }

    /**
     * An empty input returns a shared empty list that cannot be modified; otherwise a new
     * ArrayList is filled.
     */
    private List<Unit> convert(List<com.weldatec.reflex.ras.internalapi.values.units.Unit> availableUnits, VariableConversionContext conversionContext) {
        if (availableUnits.isEmpty()) {
            return Collections.emptyList();
        }
        List<Unit> result = new ArrayList<>();
        for(com.weldatec.reflex.ras.internalapi.values.units.Unit u:availableUnits){
            // OneUnit.ONE is left out by reference comparison, so a list containing only that unit
            // gives an empty result. Every other unit goes through the single-unit conversion, in
            // list order.
            if (u != OneUnit.ONE) {
                result.add(convert(u, conversionContext));
            }
        }
        return  result;
    }

    private NumberVariableConstraints convertConstraints(NumberVariableImpl variable) {
        return new NumberVariableConstraintsImpl(variable);
    }
}
