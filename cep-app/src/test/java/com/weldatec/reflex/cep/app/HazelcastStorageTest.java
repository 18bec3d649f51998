/*
 * Runs the inherited jobs with both storages in Hazelcast mode and an idle time of 3 seconds, on
 * which the expiry test depends. Added tests cover observing a change, idle expiry, the 401 and
 * 403 token refusals with their WWW-Authenticate details, and the error body's format chosen by
 * the Accept header.
 */
package com.weldatec.reflex.cep.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * The jobs with the shipped storage mode (embedded Hazelcast), where observers get every change; here also the
 * token refusals and the text/plain error body, which no storage mode changes.
 */
@TestPropertySource(properties = {
        "com.weldatec.reflex.cep.storage.riskassessment.mode=hazelcast",
        "com.weldatec.reflex.cep.storage.suspendedriskassessment.mode=hazelcast",
        "com.weldatec.reflex.cep.storage.riskassessment.hazelcast.maxIdleSeconds=3"})
class HazelcastStorageTest extends AssessmentJobsTest {

    // The first event is the current state with Smoker unanswered; the second carries the saved
    // Yes and, like the assessment read, shows no permissions.
    @Test
    void observeCarriesAChangeMadeThroughAnotherCall() throws Exception {
        JsonNode info = startTermLifeAssessment();
        read(info, "");

        List<JsonNode> events = observe(info, Duration.ofSeconds(10), 2,
                () -> answer(info, "PUT", "{\"id\":\"Smoker\",\"answer\":{\"id\":\"Yes\"}}"));
        assertThat(events).hasSize(2);
        assertThat(events.get(0).at("/questionnaire/questions/1/answer").isNull()).isTrue();
        assertThat(events.get(1).at("/questionnaire/questions/1/answer/id").asText()).isEqualTo("Yes");
        assertThat(events.get(1).at("/meta/cep/permissions").isNull()).isTrue();
    }

    @Test
    void idleAssessmentExpires() throws Exception {
        String id = JSON.readTree(startAssessment().body()).get("assessmentId").asText();
        assertThat(call("GET", "/integration/" + id, null, null).statusCode()).isEqualTo(200);
        // 4.5 seconds without access exceed the 3 second maxIdleSeconds set above, so the next
        // read finds the assessment expired.
        Thread.sleep(4500);
        assertThat(call("GET", "/integration/" + id, null, null).statusCode()).isEqualTo(404);
    }

    @Test
    void missingOrInvalidTokenIs401AndMissingScopeIs403() throws Exception {
        JsonNode info = JSON.readTree(startAssessment().body());
        String id = info.get("assessmentId").asText();
        String userToken = info.get("token").asText();

        assertThat(call("GET", "/assessment/" + id, null, null).statusCode()).isEqualTo(401);
        // A token with one character appended no longer verifies: 401 with invalid_token.
        HttpResponse<String> invalid = call("GET", "/assessment/" + id, null, null, "Authorization", "Bearer " + userToken + "x");
        assertThat(invalid.statusCode()).isEqualTo(401);
        assertThat(invalid.headers().firstValue("WWW-Authenticate").orElse("")).contains("error=\"invalid_token\"");

        // a resume token carries only the resume scope
        String resumeInfo = call("POST", "/integration/suspend/internal/" + id, null, null).body();
        String resumeToken = JSON.readTree(resumeInfo).get("resumeToken").asText();
        // Resuming brings the assessment back first, so the 403 below comes from the missing scope
        // and not from a missing assessment.
        call("POST", "/integration/resume", "application/json", resumeInfo);
        HttpResponse<String> wrongScope = call("GET", "/assessment/" + id, null, null, "Authorization", "Bearer " + resumeToken);
        assertThat(wrongScope.statusCode()).isEqualTo(403);
        assertThat(wrongScope.headers().firstValue("WWW-Authenticate").orElse(""))
                .contains("error=\"insufficient_scope\"", "scope=\"reflex.cep.assessment\"");

        // and a user token lacks the resume scope
        assertThat(call("POST", "/integration/resume", "application/json",
                "{\"resumeId\":\"" + id + "\",\"resumeToken\":\"" + userToken + "\"}").statusCode()).isEqualTo(403);
    }

    @Test
    void errorBodyAsPlainTextWhenAskedFor() throws Exception {
        // A body that is not JSON gives 400; with Accept text/plain the error is written as text
        // starting ErrorModel{ and holding the status.
        HttpResponse<String> text = call("PUT", "/integration/any", "application/json", "{broken", "Accept", "text/plain");
        assertThat(text.statusCode()).isEqualTo(400);
        assertThat(text.headers().firstValue("Content-Type").orElse("")).startsWith("text/plain");
        assertThat(text.body()).startsWith("ErrorModel{").contains("status=400");

        HttpResponse<String> json = call("PUT", "/integration/any", "application/json", "{broken", "Accept", "*/*");
        assertThat(json.headers().firstValue("Content-Type").orElse("")).startsWith("application/json");
        assertThat(JSON.readTree(json.body()).get("status").asInt()).isEqualTo(400);
    }
}
