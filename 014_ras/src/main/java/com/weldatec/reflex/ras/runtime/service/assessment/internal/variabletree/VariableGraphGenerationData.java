/*
 * Holds the masterdata, variables, factors and questionnaire information that one graph generation
 * needs. VariableGraphGeneratorImpl reads the package-private fields directly. The constructor is
 * package-private too, so outside code builds this through VariableGraphGeneratorFactory.using.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.Collection;
import java.util.Set;

public class VariableGraphGenerationData {
	final KnowledgeBaseDescriptor masterdata;
	final Collection<AssessmentVariable> variables;
	final Set<AssessmentFactor> factors;
	final QuestionnaireInformation questionnaireInformation;

	VariableGraphGenerationData(KnowledgeBaseDescriptor masterdata, Collection<AssessmentVariable> variables,
			Set<AssessmentFactor> factors, QuestionnaireInformation questionnaireInformation) {
		this.masterdata = masterdata;
		this.variables = variables;
		this.factors = factors;
		this.questionnaireInformation = questionnaireInformation;
	}
}
