/*
 * Unchecked exception reporting that an assessment factor lookup by ID or label found nothing.
 * Each constructor builds three texts from the same inputs: a detailed message with bracketed tags
 * for the key, the language and the optional question and category; a fixed base message without
 * details; and a short sentence naming only the key. The two constructors differ only in whether a
 * cause is chained.
 */
package com.weldatec.reflex.ras.rest.service.assessmentfactor;

import com.weldatec.reflex.ras.rest.model.AssessmentFactorValueDescriptor;
import com.weldatec.reflex.ras.rest.model.Language;

public class AssessmentFactorNotFoundException extends RuntimeException {

    /**
     * The same fixed text for every instance, so callers can report the failure without exposing
     * the lookup details.
     */
    private final String baseMessage;
    private final String shortMessage;

    public AssessmentFactorNotFoundException(AssessmentFactorValueDescriptor assessmentFactorValueDescriptor, String assessmentFactorValue,
                                             Language language, String question, String category) {
        super(createMessage(assessmentFactorValueDescriptor, assessmentFactorValue, language, question, category));
        baseMessage = "Assessment factor could not be found.";
        shortMessage = createShortMessage(assessmentFactorValueDescriptor, assessmentFactorValue);
    }

    public AssessmentFactorNotFoundException(AssessmentFactorValueDescriptor assessmentFactorValueDescriptor, String assessmentFactorValue, 
                                             Language language, String question, String category, Exception cause) {
        super(createMessage(assessmentFactorValueDescriptor, assessmentFactorValue, language, question, category), cause);
        baseMessage = "Assessment factor could not be found.";
        shortMessage = createShortMessage(assessmentFactorValueDescriptor, assessmentFactorValue);
    }

    public String getBaseMessage() {
        return baseMessage;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    /**
     * A null descriptor makes the switch throw NullPointerException, which escapes from the
     * constructor. A descriptor other than Id or Label adds no key tag. For example, Id, "42",
     * question "q1" and a null category give "Assessment factor could not be found. [id:42]
     * [language:<language>] [question:q1]".
     */
    private static String createMessage(AssessmentFactorValueDescriptor assessmentFactorValueDescriptor, String assessmentFactorValue,
                                        Language language, String question, String category) {
        StringBuilder message = new StringBuilder("Assessment factor could not be found.");
        switch (assessmentFactorValueDescriptor) {
            case Id:
                message.append(" [id:").append(assessmentFactorValue).append("]");
                break;
            case Label:
                message.append(" [label:").append(assessmentFactorValue).append("]");
                break;
        }
        // Language is always tagged and printed through its string form, so a null language shows
        // as "null". Question and category tags are left out when they are null.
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
     * Names only the key, without language, question or category. For example, Label with
     * "Porosity" gives "Assessment factor with label 'Porosity' could not be found."
     */
    private static String createShortMessage(AssessmentFactorValueDescriptor assessmentFactorValueDescriptor, String assessmentFactorValue) {
        StringBuilder message = new StringBuilder();
        message.append("Assessment factor");
        switch (assessmentFactorValueDescriptor) {
            case Id:
                message.append(" with ID '").append(assessmentFactorValue).append("'");
                break;
            case Label:
                message.append(" with label '").append(assessmentFactorValue).append("'");
                break;
        }
        message.append(" could not be found.");
        return message.toString();
    }

}
