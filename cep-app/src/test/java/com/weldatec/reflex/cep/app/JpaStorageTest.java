/*
 * Runs the inherited assessment jobs with both repositories in JPA mode. It adds one check of the
 * observe stream: the stream opens with the current assessment and reports no change, even after
 * an answer is stored.
 */
package com.weldatec.reflex.cep.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * The jobs with both repositories in JPA mode (the shipped in-memory H2 data source), which sends no change events.
 */
@TestPropertySource(properties = {
        "com.weldatec.reflex.cep.storage.riskassessment.mode=jpa",
        "com.weldatec.reflex.cep.storage.suspendedriskassessment.mode=jpa"})
class JpaStorageTest extends AssessmentJobsTest {

    @Test
    void observeOpensWithTheCurrentStateAndStaysQuiet() throws Exception {
        JsonNode info = startTermLifeAssessment();
        read(info, "");

        // Observes for two seconds while the smoker answer is given with a PUT.
        List<JsonNode> events = observe(info, Duration.ofSeconds(2), 2,
                () -> answer(info, "PUT", "{\"id\":\"Smoker\",\"answer\":{\"id\":\"Yes\"}}"));
        // Only one event arrives, the opening state, with the smoker question second among the
        // questions.
        assertThat(events).hasSize(1);
        assertThat(events.get(0).at("/questionnaire/questions/1/caption").asText()).isEqualTo("Do you smoke?");
        // The answer did reach storage, so the missing second event comes from JPA mode and not
        // from a lost PUT.
        JsonNode stored = JSON.readTree(call("GET", "/integration/" + info.get("assessmentId").asText(), null, null).body());
        assertThat(stored.at("/questionnaire/questions/1/answer/id").asText()).isEqualTo("Yes");
    }
}
