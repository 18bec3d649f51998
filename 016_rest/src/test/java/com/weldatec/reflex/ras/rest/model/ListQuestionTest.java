package com.weldatec.reflex.ras.rest.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;

import java.util.List;

import org.junit.jupiter.api.Test;

class ListQuestionTest {

    /**
     * Every stored element uses the same variable id "Street" in global scope, so only the value
     * tells the elements apart.
     */
    private static StringVariable street(String value) {
        return new StringVariable(new AssessmentVariableId("Street"), Scope.global(), null, value);
    }

    @Test
    void answerShorterThanTheStoredElementsIsTaken() {
        ListQuestion streets = new ListQuestion("Streets", new TextQuestion("Street"), List.of(street("Main"), street("High")));

        // Two elements are stored, and one question is set as the answer; the answer then has size
        // 1, not the stored 2.
        streets.setAnswer(new TextQuestion("Street"));

        assertEquals(1, streets.getAnswer().size());
    }
}
