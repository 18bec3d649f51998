/*
 * Checks that entries put into a token come back unchanged after a round trip through its Base64
 * string, including a value holding '=' and an empty value.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QuestionnaireTokenTest {

    @Test
    void storedTokensAreRestoredWhole() {
        QuestionnaireToken token = QuestionnaireToken.fromString(null);
        token.put("Health", "a=b");
        token.put("Smoker", "");

        QuestionnaireToken restored = QuestionnaireToken.fromString(token.asBase64String());

        assertEquals("a=b", restored.get("Health"));
        assertEquals("", restored.get("Smoker"));
    }
}
