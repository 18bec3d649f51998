/*
 * Assigns display numbers to questionnaire node builders before the questionnaire is built.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.questionnaire;

public interface QuestionnaireNumberingStrategy {

    void applyNumbers(QuestionnaireImpl.Builder questionnaireImpl);

}
