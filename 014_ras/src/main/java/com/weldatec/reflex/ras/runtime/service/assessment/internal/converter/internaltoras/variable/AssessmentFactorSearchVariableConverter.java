/*
 * Converts internal assessment-factor search variables into API variables. Value references are
 * reduced to factor name and label, required variable ids come from the search query, and
 * constraints go through the shared constraints converter. When the masterdata descriptor asks for
 * it, the result also names the first possible factor not yet used in the conversion context's
 * profile.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.core.service.assessment.converter.AssessmentFactorSearchVariableConstraintsConverter;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AssessmentFactorSearchVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component("toRasApiAssessmentFactorSearchVariableConverter")
public class AssessmentFactorSearchVariableConverter
        extends AbstractVariableConverter<AssessmentFactorSearchVariableImpl, AssessmentFactorSearchVariable> {

    @Override
    protected AssessmentFactorSearchVariable doConvert(AssessmentFactorSearchVariableImpl variable,
            VariableConversionContext conversionContext) {
        String variableId = variable.getName();
        Scope scope = extractScope(variable);
        Collection<AssessmentVariableId> requiredVariables = extractRequiredVariables(variable.getSearchQuery());
        // A null value becomes an empty list. Otherwise each reference keeps only its assessment
        // factor's name and its label.
        List<AssessmentFactorReference> value = Collections.emptyList();
        if (variable.getValue() != null) {
            value = variable.getValue().stream()
                    .map(assessmentFactorReference -> new AssessmentFactorReference(
                            assessmentFactorReference.getAssessmentFactor().getName(),
                            assessmentFactorReference.getLabel()))
                    .collect(Collectors.toList());
        }

        // The lookup uses the plain variable name; a missing descriptor is handled like one that
        // does not expose the next unused factor.
        AssessmentVariableDescriptor varDesc = conversionContext.getKnowledgeBase().getMasterdata()
                .getAssessmentVariable(variableId);

        if (varDesc != null && varDesc.exposeNextUnusedFactor()) {
            // Collects the names of all assessment factors already present in the profile, used to
            // filter the possible values.
            Set<String> used = conversionContext.getProfile().getAssessmentFactors().stream().map(AssessmentFactor::getName).collect(Collectors.toSet());

            // Takes the first match in getPossibleValues order. For example, with possible values
            // [A, B, C] and profile factors A and C, the result is "B". If every value is used,
            // the flag stays true but the name passed is null.
            Optional<String> unused = varDesc.getPossibleValues().stream().filter(possibleValue -> !used.contains(possibleValue)).findFirst();

            return new AssessmentFactorSearchVariable(
                    createAssessmentVariableId(variableId), scope, requiredVariables,
                    convertConstraints(variable), value, convertMessages(variable),
                    true, unused.isPresent() ? unused.get() : null);
        } else {
            return new AssessmentFactorSearchVariable(
                    createAssessmentVariableId(variableId), scope, requiredVariables,
                    convertConstraints(variable), value, convertMessages(variable),
                    false, null);
        }
    }

    /**
     * A null query yields an empty list; otherwise ids keep the query's order.
     */
    private Collection<AssessmentVariableId> extractRequiredVariables(SearchAssessmentVariableQuery searchQuery) {
        List<AssessmentVariableId> variables = new LinkedList<>();
        if (searchQuery != null) {

            for (String variableId : searchQuery.getRequiredVariables()) {

                variables.add(new AssessmentVariableId(variableId));
            }
        }
        return variables;
    }

    /**
     * The internal constraints are passed to the converter as they are, without a null check here.
     */
    private AssessmentFactorSearchVariableConstraints convertConstraints(
            AssessmentFactorSearchVariableImpl variable) {
        return AssessmentFactorSearchVariableConstraintsConverter
                .fromInternal(variable.getConstraints());
    }

}
