package com.weldatec.reflex.ras.core.service.assessment;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.LabeledIdentifier;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.result.ProductSet;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Questionnaire;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An AssessmentResponse contains all information in return for a {@link AssessmentRequest}
 */
public interface AssessmentResponse {

    /**
     * The language the response's text elements were produced in.
     */
    public Language getLanguage();

    public KnowledgeBaseId getKnowledgeBaseId();

    public ProductSet getProductSet();

    /**
     * Returns the calculated variables
     */
    public Collection<AssessmentVariable> getCalculatedVariables();

    public void setCalculatedVariables(Collection<AssessmentVariable> calculatedVariables);

    /**
     * Provides a mapping to all messages that correspond to assessment variables.
     */
    @Deprecated
    Map<String, Set<Message>> getAssessmentVariableMessages();

    /**
     * Provides a mapping to all messages that correspond to insurance products.
     */
	@Deprecated
    Map<String, Set<Message>> getInsuranceProductMessages();

    /**
     * Assessment variables to be asked next.
     */
    @Deprecated
    List<AssessmentVariable> getNextAssessmentVariables();

    /**
     * Unsupplied {@code AssessmentVariable}s.
     */
    @Deprecated
    List<AssessmentVariable> getRequiredAssessmentVariables();

    /**
     * Used assessment variables for calculation.
     * @see #getUnusedAssessmentVariables()
     */
    @Deprecated
    List<AssessmentVariable> getUsedAssessmentVariables();

    /**
     * Unused assessment variables for calculation.
     *
     * @return unused assessment variables
     */
    @Deprecated
    List<AssessmentVariable> getUnusedAssessmentVariables();

    /**
     * @return The insurance products that this assessment was applied for
     */
	LinkedHashSet<InsuranceProduct> getInsuranceProductsAppliedFor();

	/**
	 * Accepts any collection but the getter returns a LinkedHashSet, so insertion order is kept
	 * and duplicates are dropped.
	 */
	void setInsuranceProductsAppliedFor(Collection<InsuranceProduct> insuranceProducts);

    /**
     * Assessment factors combine answers from the user and the structure given by the knowledgebase.
     *
     * It contains initially created assessment factors &amp; dynamic assessment factors.
     */
    public Collection<AssessmentFactor> getAssessmentFactors();

	/**
	 * The service fills this from the question scenario shared by all products, or "default" when
	 * none selected one.
	 */
	public LabeledIdentifier<?> getSelectedQuestionScenario();

    /**
     * Whether or not questions are left unanswered
     */
    boolean hasUnansweredQuestions(boolean optionalVars);

    /**
     * Whether or not this request has been conclusively answered.
     *
     * @return true if this request has been conclusively answered false otherwise
     */
    boolean isFinal();

    /**
     * The questionnaire built from the variable tree after the engine run.
     */
    Questionnaire getQuestionnaire();
}
