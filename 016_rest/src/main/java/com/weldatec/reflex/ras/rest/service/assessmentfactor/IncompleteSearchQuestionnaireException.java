/*
 * Unchecked exception for a search that lacked required filter variables. The message names the
 * missing questions and is worded for none, one or several.
 */
package com.weldatec.reflex.ras.rest.service.assessmentfactor;

import java.util.List;

public class IncompleteSearchQuestionnaireException extends RuntimeException {

    public IncompleteSearchQuestionnaireException(List<String> missingQuestions, Throwable cause) {
        super(buildMessage(missingQuestions), cause);
    }

    /**
     * For example, [] gives the generic text, ["a"] gives "[question:a]" and ["a","b"] gives
     * "[questions:a,b]". A null list throws NullPointerException.
     */
    private static String buildMessage(List<String> missingQuestions) {
        if (missingQuestions.isEmpty()) {
            return "Required questions not specified or not answered";
        }
        if (missingQuestions.size() == 1 ) {
            return "Required question not specified or not answered [question:" + missingQuestions.get(0) + "]";
        }
        return "Required questions not specified or not answered [questions:" + String.join(",", missingQuestions) + "]";
    }
}
