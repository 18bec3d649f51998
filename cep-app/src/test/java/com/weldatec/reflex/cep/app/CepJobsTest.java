/*
 * Starts the CEP on a random port with the shipped configuration directory and drives it over HTTP
 * with the JDK client, while a separate JVM runs the outside services that the CEP notifies or
 * calls. That stub process is started by a static initializer once for all test classes, and its
 * port reaches the Spring context through dynamic properties, so it is listening before the
 * context starts. The tests cover start, grant, token renewal and delete, and both suspend and
 * resume forms, and read results through the integration endpoints or, for cockpit notifications,
 * from what the stub recorded. call, claims and freePort are shared with the subclasses.
 */
package com.weldatec.reflex.cep.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.weldatec.reflex.cep.security.SecurityService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The integration and suspend/resume jobs through the started application with the shipped configuration
 * directory; the subclasses choose the storage mode. The outside servers are the stand-in of stubs/.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "reflex.config.dir=config",
        "spring.config.additional-location=file:config/config.properties"})
abstract class CepJobsTest {

    static final ObjectMapper JSON = new ObjectMapper();
    static final HttpClient HTTP = HttpClient.newHttpClient();
    // Initialised after JSON and HTTP, in field order, during class loading, so the stubs run
    // before any Spring context is built.
    static final int STUBS_PORT = startOutsideServices();

    // Points the cockpit, document and assistance clients at the stub; the document URL keeps its
    // {language} and {docType} placeholders for the CEP to fill in.
    @DynamicPropertySource
    static void outsideServices(DynamicPropertyRegistry registry) {
        registry.add("com.weldatec.reflex.cep.service.integration.cockpit.rest.baseUrl",
                () -> "http://localhost:" + STUBS_PORT + "/cockpit");
        registry.add("com.weldatec.reflex.cep.service.document.dcs.rest.urlTemplate",
                () -> "http://localhost:" + STUBS_PORT + "/dcs/{language}/{docType}");
        registry.add("com.weldatec.reflex.cep.service.assessment.requestAssistanceNotificationUrl",
                () -> "http://localhost:" + STUBS_PORT + "/assistance");
    }

    @LocalServerPort
    int port;

    // The configured issuer, compared with the iss claim of a started assessment's token.
    @Value("${com.weldatec.reflex.cep.security.signing.issuer}")
    String issuer;

    // Checks tokens the way the application does and yields their subject.
    @Autowired
    SecurityService securityService;

    @Test
    void startReadGrantRenewDelete() throws Exception {
        HttpResponse<String> started = startAssessment();
        assertThat(started.statusCode()).isEqualTo(201);
        JsonNode info = JSON.readTree(started.body());
        String id = info.get("assessmentId").asText();
        String token = info.get("token").asText();
        // The direct URL is expected on localhost:8080, not on the random port the test server
        // uses.
        assertThat(info.get("directUrl").asText()).isEqualTo("http://localhost:8080/questionnaire/en/" + id);
        // The cookie holds the same token, with the space after Bearer percent-encoded and Path=/
        // set.
        assertThat(info.get("cookies").get(0).asText()).startsWith("Authorization=Bearer%20" + token + ";Path=/");
        // The token's subject is the applicant id that the stored permissions must show.
        String subject = securityService.authenticate(Optional.of(token)).getSubject();
        assertThat(claims(token).get("iss").asText()).isEqualTo(issuer);
        // Starting is reported to the cockpit as a started event for this id.
        assertThat(recordedByCockpit()).contains("{\"type\":\"started\",\"assessmentId\":\"" + id + "\"}");

        JsonNode stored = JSON.readTree(call("GET", "/integration/" + id, null, null).body());
        assertThat(stored.at("/meta/cep/permissions/applicant").asText()).isEqualTo(subject);
        assertThat(stored.at("/provided/0/products").has("LIFE")).isTrue();

        // Granting the advisor adds a role; the applicant's entry stays as it was.
        assertThat(call("PUT", "/integration/" + id + "/grant/advisor/agent-7", null, null).statusCode()).isEqualTo(204);
        stored = JSON.readTree(call("GET", "/integration/" + id, null, null).body());
        assertThat(stored.at("/meta/cep/permissions/advisor").asText()).isEqualTo("agent-7");
        assertThat(stored.at("/meta/cep/permissions/applicant").asText()).isEqualTo(subject);

        // Renewing issues a different token that authenticates as the same subject.
        HttpResponse<String> renewed = call("POST", "/integration/" + id + "/renewToken", null, null);
        assertThat(renewed.statusCode()).isEqualTo(201);
        String renewedToken = JSON.readTree(renewed.body()).get("token").asText();
        assertThat(renewedToken).isNotEqualTo(token);
        assertThat(securityService.authenticate(Optional.of(renewedToken)).getSubject()).isEqualTo(subject);

        // Deleting removes the assessment for both reads and renewal, and the cockpit is told it
        // was submitted.
        assertThat(call("DELETE", "/integration/" + id, null, null).statusCode()).isEqualTo(204);
        assertThat(call("GET", "/integration/" + id, null, null).statusCode()).isEqualTo(404);
        assertThat(call("POST", "/integration/" + id + "/renewToken", null, null).statusCode()).isEqualTo(404);
        assertThat(recordedByCockpit()).contains("{\"type\":\"submitted\",\"assessmentId\":\"" + id + "\"}");
    }

    @Test
    void suspendInternalThenResume() throws Exception {
        String id = JSON.readTree(startAssessment().body()).get("assessmentId").asText();

        // Internal suspend answers the resume info as JSON and takes the assessment out of active
        // storage.
        HttpResponse<String> suspended = call("POST", "/integration/suspend/internal/" + id, null, null);
        assertThat(suspended.statusCode()).isEqualTo(200);
        assertThat(call("GET", "/integration/" + id, null, null).statusCode()).isEqualTo(404);

        // That body is posted back unchanged, and the resumed assessment keeps its id and direct
        // URL.
        HttpResponse<String> resumed = call("POST", "/integration/resume", "application/json", suspended.body());
        assertThat(resumed.statusCode()).isEqualTo(200);
        JsonNode info = JSON.readTree(resumed.body());
        assertThat(info.get("assessmentId").asText()).isEqualTo(id);
        assertThat(info.get("directUrl").asText()).endsWith("/en/" + id);
        assertThat(call("GET", "/integration/" + id, null, null).statusCode()).isEqualTo(200);
        // the suspended copy is gone with the resume
        assertThat(call("POST", "/integration/resume", "application/json", suspended.body()).statusCode()).isEqualTo(404);
    }

    @Test
    void suspendExternalThenResume() throws Exception {
        String id = JSON.readTree(startAssessment().body()).get("assessmentId").asText();

        HttpResponse<String> suspended = call("POST", "/integration/suspend/external/" + id, null, null);
        assertThat(suspended.statusCode()).isEqualTo(200);
        // External suspend answers a JOSE object; the Content-Type may carry parameters after
        // application/jose.
        assertThat(suspended.headers().firstValue("Content-Type")).hasValueSatisfying(type -> assertThat(type).startsWith("application/jose"));
        assertThat(call("GET", "/integration/" + id, null, null).statusCode()).isEqualTo(404);

        // The asserted id must match the suspended one: a different id gives 400 and, as the next
        // call shows, leaves the suspended copy resumable.
        assertThat(call("POST", "/integration/resume/external?assertedAssessmentId=other", "application/jose", suspended.body())
                .statusCode()).isEqualTo(400);
        HttpResponse<String> resumed = call("POST", "/integration/resume/external?assertedAssessmentId=" + id,
                "application/jose", suspended.body());
        assertThat(resumed.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(resumed.body()).get("assessmentId").asText()).isEqualTo(id);
        assertThat(JSON.readTree(call("GET", "/integration/" + id, null, null).body()).get("language").asText()).isEqualTo("en");
    }

    HttpResponse<String> startAssessment() throws Exception {
        return call("POST", "/integration", "application/json",
                "{\"language\":\"en\",\"provided\":{\"source\":{\"id\":\"portal\",\"url\":\"http://localhost:8091/portal/{assessmentId}\"},"
                        + "\"products\":{\"LIFE\":{}}}}");
    }

    // Sends a request to the CEP; a null body sends none, a null contentType sets no header, and
    // headers are name and value pairs in turn.
    HttpResponse<String> call(String method, String path, String contentType, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        if (headers.length > 0) {
            request.headers(headers);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    // Decodes the payload, the second dot-separated part of the JWT, without checking the
    // signature; a token with fewer than two parts throws.
    static JsonNode claims(String token) throws IOException {
        return JSON.readTree(Base64.getUrlDecoder().decode(token.split("\\.")[1]));
    }

    // Everything the stub recorded of cockpit notifications, as one text to search.
    static String recordedByCockpit() throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + STUBS_PORT + "/cockpit/notify/")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A port that nothing listens on, for a process the tests start. */
    static int freePort() {
        // Port 0 lets the system choose an unused port; the socket closes on return so the started
        // process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs stubs/OutsideServices.java once for all test classes, on a free port. */
    private static int startOutsideServices() {
        try {
            int port = freePort();
            Path log = Path.of("target", "outside-services.log");
            // Deleted so the readiness check cannot find listening left over from an earlier run.
            Files.deleteIfExists(log);
            String java = ProcessHandle.current().info().command().orElse("java");
            // The java launcher compiles and runs a single source file directly, here with the
            // port as its only argument.
            Process stubs = new ProcessBuilder(java, "../stubs/OutsideServices.java", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(stubs::destroy));
            // Polls the log every 100 ms, up to 300 times or about 30 seconds, until the stub has
            // written listening; an exited process ends the wait early.
            for (int i = 0; i < 300 && !(Files.exists(log) && Files.readString(log).contains("listening")); i++) {
                if (!stubs.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
            // Checked again after the loop, so both a timeout and an early exit fail with the
            // log's content.
            if (!Files.readString(log).contains("listening")) {
                throw new IllegalStateException("stubs/OutsideServices.java did not start: " + Files.readString(log));
            }
            return port;
        } catch (IOException | InterruptedException e) {
            // Thrown from a static initializer, this fails class loading and with it every test of
            // the class.
            throw new IllegalStateException(e);
        }
    }
}
