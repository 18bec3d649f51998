/*
 * Spring component that hands out a new VariableGraphGeneratorImpl on each call, plus a static
 * helper that bundles the inputs, e.g. factory.createVariableGraphGenerator(using(masterdata,
 * variables, factors, info)).generateGraph().
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.Collection;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class VariableGraphGeneratorFactory {

    /**
     * Each call returns a fresh generator, so generators built from different data share no state.
     */
    public VariableGraphGenerator createVariableGraphGenerator(VariableGraphGenerationData variableGraphGenerationData) {
        return new VariableGraphGeneratorImpl(variableGraphGenerationData);
    }

    /**
     * The only public way to build the data, since its constructor is package-private.
     */
    public static VariableGraphGenerationData using(KnowledgeBaseDescriptor masterdata,
            Collection<AssessmentVariable> variables, Set<AssessmentFactor> factors,
            QuestionnaireInformation questionnaireInformation) {
        return new VariableGraphGenerationData(masterdata, variables, factors, questionnaireInformation);
    }
}
