/*
 * Unchecked exception for a lookup that matched more than one assessment factor; byLabel in the
 * search service throws it when a label matches several factors. It builds a detailed message with
 * bracketed key, language, question and category tags, and a short sentence naming only the key.
 * Unlike the not-found exception, it has no base message and no constructor that chains a cause.
 */
package com.weldatec.reflex.ras.rest.service.assessmentfactor;

import com.weldatec.reflex.ras.rest.model.AssessmentFactorValueDescriptor;
import com.weldatec.reflex.ras.rest.model.Language;

public class MultipleAssessmentFactorsFoundException extends RuntimeException {

    private final String shortMessage;

    /**
     * A null descriptor makes the message switch throw NullPointerException before the instance
     * exists.
     */
    public MultipleAssessmentFactorsFoundException(AssessmentFactorValueDescriptor assessmentFactorValueDescriptor,
                                                   String assessmentFactorValue, Language language, String question, String category) {
        super(createMessage(assessmentFactorValueDescriptor, assessmentFactorValue,
                language, question, category));
        shortMessage = createShortMessage(assessmentFactorValueDescriptor, assessmentFactorValue);
    }

    public String getShortMessage() {
        return shortMessage;
    }

    /**
     * Question and category are tagged only when non-null, while the language is always printed.
     * For example, Label "Crack", a null question and category "C1" give "Multiple assessment
     * factors were found. [label:Crack] [language:<language>] [category:C1]".
     */
    private static String createMessage(AssessmentFactorValueDescriptor assessmentFactorValueDescriptor, String assessmentFactorValue,
                                        Language language, String question, String category) {
        StringBuilder message = new StringBuilder("Multiple assessment factors were found.");
        switch (assessmentFactorValueDescriptor) {
            case Id:
                message.append(" [id:").append(assessmentFactorValue).append("]");
                break;
            case Label:
                message.append(" [label:").append(assessmentFactorValue).append("]");
                break;
        }
        message.append(" [language:").append(language).append("]");
        if (question != null) {
            message.append(" [question:").append(question).append("]");
        }
        if (category != null) {
            message.append(" [category:").append(category).append("]");
        }
        return message.toString();
    }

    /**
     * For example, Label with "Crack" gives "Multiple assessment factors with label 'Crack' were
     * found." A descriptor other than Id or Label leaves out the key.
     */
    private static String createShortMessage(AssessmentFactorValueDescriptor assessmentFactorValueDescriptor, String assessmentFactorValue) {
        StringBuilder message = new StringBuilder();
        message.append("Multiple assessment factors");
        switch (assessmentFactorValueDescriptor) {
            case Id:
                message.append(" with ID '").append(assessmentFactorValue).append("'");
                break;
            case Label:
                message.append(" with label '").append(assessmentFactorValue).append("'");
                break;
        }
        message.append(" were found.");
        return message.toString();
    }

}
