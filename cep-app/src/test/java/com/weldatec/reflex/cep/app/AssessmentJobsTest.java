/*
 * Runs the assessment jobs against a real RAS process that the static initializer starts once, and
 * hands its URL to the CEP through a dynamic property before the Spring context starts. Each test
 * starts a TermLife assessment through the integration endpoint, which returns an assessment id
 * and a bearer token. It then drives the assessment, integration, search and document endpoints
 * with them and reads the stored state back through GET /integration/{id}. A @BeforeEach poll
 * blocks until the RAS reports its knowledge base available, so no test runs before both processes
 * are up. observe reads the server-sent event stream on a daemon thread while a given change is
 * made.
 */
package com.weldatec.reflex.cep.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The jobs that go through the RAS, with the RAS really running: ras-app's executable jar, started once for all
 * test classes with its shipped configuration and the sample knowledge base in its deployment directory. The
 * subclasses choose the storage mode and check what observing an assessment shows in it.
 */
abstract class AssessmentJobsTest extends CepJobsTest {

    /**
     * Static final, so the process and its port are created once, when this class is first loaded,
     * and are shared by the tests of every subclass in the same JVM.
     */
    static final Process RAS;
    static final String RAS_URL;

    static {
        // The port is picked here rather than by the RAS, so the URL the CEP gets is known at
        // once, even while the RAS is still starting.
        int port = freePort();
        RAS = startRas(port);
        // Ends with a slash, so relative paths such as rs/ are appended to it directly.
        RAS_URL = "http://localhost:" + port + "/";
    }

    /**
     * Registered before the application context starts, so the CEP's RAS client points at the
     * process started here rather than at the configured address.
     */
    @DynamicPropertySource
    static void ras(DynamicPropertyRegistry registry) {
        registry.add("com.weldatec.reflex.cep.util.ras.rest.baseUrl", () -> RAS_URL);
    }

    /** The RAS boots while the CEP does; the first test waits until it has deployed the knowledge base. */
    @BeforeEach
    void rasAvailable() throws Exception {
        // Up to 600 tries 100 ms apart, about one minute; the loop also stops as soon as the RAS
        // process has exited, and then falls through to the exception.
        for (int i = 0; i < 600 && RAS.isAlive(); i++) {
            try {
                // The RAS counts as ready once its rs/ answer contains the quoted word available;
                // any other answer, such as a page served before the knowledge base is deployed,
                // is simply retried.
                if (HTTP.send(HttpRequest.newBuilder(URI.create(RAS_URL + "rs/")).build(),
                        HttpResponse.BodyHandlers.ofString()).body().contains("\"available\"")) {
                    return;
                }
            } catch (IOException notListeningYet) {
                // retried
            }
            Thread.sleep(100);
        }
        // Reached both on timeout and when the process died; startRas sends all RAS output to that
        // log file.
        throw new IllegalStateException("the RAS did not start, see target/ras-app.log");
    }

    /**
     * Reading with lang=de is expected to translate the questionnaire and record de as the stored
     * language; the integration read also shows the permissions that the assessment endpoint
     * leaves out.
     */
    @Test
    void questionnaireAssessedFilteredAndTranslated() throws Exception {
        JsonNode info = startTermLifeAssessment();
        String id = info.get("assessmentId").asText();

        // first read in another language: translated through the knowledge base's translations link
        HttpResponse<String> german = read(info, "?lang=de");
        assertThat(german.statusCode()).isEqualTo(200);
        JsonNode questionnaire = JSON.readTree(german.body());
        assertThat(questionnaire.get("language").asText()).isEqualTo("de");
        assertThat(questionnaire.at("/questionnaire/questions/0/id").asText()).isEqualTo("MedicalHistory");
        assertThat(questionnaire.at("/questionnaire/questions/1/caption").asText()).isEqualTo("Rauchen Sie?");
        assertThat(questionnaire.at("/questionnaire/questions/1/answerState").asText()).isEqualTo("missing");
        assertThat(questionnaire.at("/meta/cep").has("activeRole")).isTrue();
        // The user's view has permissions as null, while the integration view read next lists the
        // applicant among them.
        assertThat(questionnaire.at("/meta/cep/permissions").isNull()).isTrue();
        JsonNode stored = JSON.readTree(call("GET", "/integration/" + id, null, null).body());
        assertThat(stored.get("language").asText()).isEqualTo("de");
        assertThat(stored.at("/meta/cep/permissions").has("applicant")).isTrue();

        // A later read in English captions the same question in English again, so switching the
        // language works in both directions.
        JsonNode english = JSON.readTree(read(info, "?lang=en").body());
        assertThat(english.at("/questionnaire/questions/1/caption").asText()).isEqualTo("Do you smoke?");
    }

    @Test
    void answersAssessedAndSavedThenSyncedWithoutAssessing() throws Exception {
        JsonNode info = startTermLifeAssessment();
        String id = info.get("assessmentId").asText();
        read(info, "");

        // POST assesses: with only MedicalHistory answered the questionnaire is incomplete, giving
        // 200 with completed false; answering Smoker as well completes it, answered with 201 and
        // the results.
        HttpResponse<String> incomplete = answer(info, "POST", "{\"id\":\"MedicalHistory\",\"answer\":[" + DIABETES + "]}");
        assertThat(incomplete.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(incomplete.body()).get("completed").asBoolean()).isFalse();
        HttpResponse<String> completed = answer(info, "POST", "{\"id\":\"Smoker\",\"answer\":{\"id\":\"No\"}}");
        assertThat(completed.statusCode()).isEqualTo(201);
        assertThat(rating(JSON.readTree(completed.body()))).isEqualTo("Extra");
        JsonNode stored = JSON.readTree(call("GET", "/integration/" + id, null, null).body());
        assertThat(stored.at("/questionnaire/questions/0/answer/0/id").asText()).isEqualTo("Diabetes");
        // An answer posted through the assessment endpoint is marked with cep as its modification
        // source.
        assertThat(stored.at("/questionnaire/questions/1/answerModification/source").asText()).isEqualTo("cep");
        assertThat(rating(stored)).isEqualTo("Extra");

        // PUT only saves: it answers 204 without a body, and the stored answer becomes Yes while
        // the rating stays Extra, so no new assessment ran.
        assertThat(answer(info, "PUT", "{\"id\":\"Smoker\",\"answer\":{\"id\":\"Yes\"}}").statusCode()).isEqualTo(204);
        stored = JSON.readTree(call("GET", "/integration/" + id, null, null).body());
        assertThat(stored.at("/questionnaire/questions/1/answer/id").asText()).isEqualTo("Yes");
        assertThat(rating(stored)).isEqualTo("Extra");
    }

    @Test
    void assistanceRequestedAndWriteAuthorityTransferred() throws Exception {
        JsonNode info = startTermLifeAssessment();
        String id = info.get("assessmentId").asText();
        String auth = "Bearer " + info.get("token").asText();

        assertThat(call("POST", "/assessment/" + id + "/requestAssistance", "application/json", "{\"topic\":\"smoking\"}",
                "Authorization", auth).statusCode()).isEqualTo(204);
        // The stub returns what it was sent; the notification carries the posted context next to
        // the assessment id.
        assertThat(recorded("/assistance")).contains("{\"context\":{\"topic\":\"smoking\"},\"assessmentId\":\"" + id + "\"}");

        // The advisor is granted before the transfer, which then makes advisor the active role.
        call("PUT", "/integration/" + id + "/grant/advisor/agent-7", null, null);
        HttpResponse<String> transferred = call("POST", "/assessment/" + id + "/transferWriteAuthority", null, null,
                "Authorization", auth);
        assertThat(transferred.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(transferred.body()).at("/meta/cep/activeRole").asText()).isEqualTo("advisor");
        assertThat(JSON.readTree(transferred.body()).at("/meta/cep/permissions").isNull()).isTrue();
        // After the transfer the applicant's token can no longer write, so the same save is
        // refused with 403.
        assertThat(answer(info, "PUT", "{\"id\":\"Smoker\",\"answer\":{\"id\":\"No\"}}").statusCode()).isEqualTo(403);
    }

    @Test
    void providedDataAppendedOrAssessmentOverwrittenThenAssessed() throws Exception {
        String id = startTermLifeAssessment().get("assessmentId").asText();

        // Data provided by a system source called crm is appended as a second provided entry after
        // the portal's, and assessed at once; answers given as bare ids come back as answer
        // objects with an id.
        HttpResponse<String> appended = call("POST", "/integration/" + id, "application/json",
                "{\"source\":{\"id\":\"crm\",\"type\":\"system\"},\"questionnaire\":{\"MedicalHistory\":{\"answer\":[\"Diabetes\"]},"
                        + "\"Smoker\":{\"answer\":\"Yes\"}}}");
        assertThat(appended.statusCode()).isEqualTo(200);
        JsonNode assessed = JSON.readTree(appended.body());
        assertThat(assessed.get("provided").size()).isEqualTo(2);
        assertThat(assessed.at("/questionnaire/questions/1/answer/id").asText()).isEqualTo("Yes");
        // Diabetes together with smoking rates Decline, where Diabetes with a No to smoking rated
        // Extra in the answer test.
        assertThat(rating(assessed)).isEqualTo("Decline");

        // The stored assessment is written back without its results; the rating read afterwards is
        // Decline again, so the results are computed anew after the overwrite.
        ObjectNode withoutResults = (ObjectNode) JSON.readTree(call("GET", "/integration/" + id, null, null).body());
        withoutResults.remove("results");
        assertThat(call("PUT", "/integration/" + id, "application/json", withoutResults.toString()).statusCode())
                .isEqualTo(204);
        assertThat(rating(JSON.readTree(call("GET", "/integration/" + id, null, null).body()))).isEqualTo("Decline");
    }

    @Test
    void productsChangedInPlaceAndInACopy() throws Exception {
        JsonNode info = startTermLifeAssessment();
        String id = info.get("assessmentId").asText();
        read(info, "");
        // the stored assessment is then the RAS's translation answer, whose links must offer the product change
        read(info, "?lang=de");

        // update changes the products of the same assessment: afterwards both the products and the
        // result products name Disability.
        assertThat(call("POST", "/integration/" + id + "/update", "application/json",
                "{\"productSelection\":{\"Disability\":{}}}").statusCode()).isEqualTo(204);
        JsonNode stored = JSON.readTree(call("GET", "/integration/" + id, null, null).body());
        assertThat(stored.at("/products/0/id").asText()).isEqualTo("Disability");
        assertThat(stored.at("/results/products/0/id").asText()).isEqualTo("Disability");

        // copy makes a new assessment with the given products and answers its start info with a
        // new id; its callback URL has the copy's id filled into the source URL, while the
        // original keeps Disability.
        HttpResponse<String> copied = call("POST", "/integration/" + id + "/copy", "application/json",
                "{\"productSelection\":{\"TermLife\":{}}}");
        assertThat(copied.statusCode()).isEqualTo(200);
        String copyId = JSON.readTree(copied.body()).get("assessmentId").asText();
        assertThat(copyId).isNotEqualTo(id);
        JsonNode copy = JSON.readTree(call("GET", "/integration/" + copyId, null, null).body());
        assertThat(copy.at("/products/0/id").asText()).isEqualTo("TermLife");
        assertThat(copy.at("/meta/cep/callbackUrl").asText()).endsWith("/portal/" + copyId);
        assertThat(JSON.readTree(call("GET", "/integration/" + id, null, null).body()).at("/products/0/id").asText())
                .isEqualTo("Disability");
    }

    @Test
    void searchFindsTheFactorsOfTheQuestion() throws Exception {
        String auth = "Bearer " + startTermLifeAssessment().get("token").asText();

        // The path names knowledge base, version and question; both 1.0.0 and latest resolve, and
        // the query is matched against labels in the requested language, so zuck finds exactly one
        // factor, labelled Zuckerkrankheit.
        HttpResponse<String> english = call("GET", "/search/sample/1.0.0/MedicalHistory?language=en&q=dia", null, null,
                "Authorization", auth);
        assertThat(english.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(english.body()).at("/results/0/id").asText()).isEqualTo("Diabetes");
        JsonNode german = JSON.readTree(call("GET", "/search/sample/latest/MedicalHistory?language=de&q=zuck", null, null,
                "Authorization", auth).body());
        assertThat(german.get("results").size()).isEqualTo(1);
        assertThat(german.at("/results/0/label").asText()).isEqualTo("Zuckerkrankheit");
    }

    @Test
    void documentIsThePdfOfTheAssessment() throws Exception {
        JsonNode info = startTermLifeAssessment();
        read(info, "");

        HttpResponse<String> pdf = call("GET", "/documents/" + info.get("assessmentId").asText(), null, null,
                "Authorization", "Bearer " + info.get("token").asText());
        assertThat(pdf.statusCode()).isEqualTo(200);
        assertThat(pdf.headers().firstValue("Content-Type")).hasValue("application/pdf");
        // The body is read as a string, which is enough to find the PDF header and the English
        // caption of the smoking question.
        assertThat(pdf.body()).startsWith("%PDF-").contains("Do you smoke?");
    }

    /**
     * A factor in the form the questionnaire sends it, used as one element of the MedicalHistory
     * answer array.
     */
    static final String DIABETES = "{\"id\":\"Diabetes\",\"label\":\"Diabetes\",\"category\":\"Medical\"}";

    /**
     * Starts an English assessment for TermLife and answers the start info holding assessmentId
     * and token; the source URL keeps the {assessmentId} placeholder, which the copy test sees
     * filled in.
     */
    JsonNode startTermLifeAssessment() throws Exception {
        return JSON.readTree(call("POST", "/integration", "application/json",
                "{\"language\":\"en\",\"provided\":{\"source\":{\"id\":\"portal\",\"type\":\"user\","
                        + "\"url\":\"http://localhost:8091/portal/{assessmentId}\"},\"products\":{\"TermLife\":{}}}}").body());
    }

    /**
     * Reads through the assessment endpoint with the assessment's own token; query is appended
     * unchanged, so pass either an empty string or one that begins with a question mark.
     */
    HttpResponse<String> read(JsonNode info, String query) throws Exception {
        return call("GET", "/assessment/" + info.get("assessmentId").asText() + query, null, null,
                "Authorization", "Bearer " + info.get("token").asText());
    }

    /** POST (assess) or PUT (save) of the given questions, with their answers, as the questionnaire sends them. */
    HttpResponse<String> answer(JsonNode info, String method, String... questions) throws Exception {
        // Each question string must already be a complete JSON object; they are joined with commas
        // into the questions array.
        return call(method, "/assessment/" + info.get("assessmentId").asText(), "application/json",
                "{\"questionnaire\":{\"questions\":[" + String.join(",", questions) + "]}}",
                "Authorization", "Bearer " + info.get("token").asText());
    }

    /**
     * Observes the assessment, makes the change once the current state has come, and answers the events' data
     * received until the wanted number of them has come or the time is up.
     */
    List<JsonNode> observe(JsonNode info, Duration time, int wanted, ThrowingRunnable change) throws Exception {
        // ofLines makes the body a lazily read stream of lines, so send returns while the
        // connection stays open and the events can be read as they arrive.
        HttpResponse<Stream<String>> events = HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                        + "/assessment/" + info.get("assessmentId").asText() + "/observe"))
                .header("Authorization", "Bearer " + info.get("token").asText()).build(), HttpResponse.BodyHandlers.ofLines());
        assertThat(events.statusCode()).isEqualTo(200);
        // Synchronized, because the reader thread adds to it while this thread polls its size.
        List<JsonNode> data = Collections.synchronizedList(new ArrayList<>());
        // Only the data: lines of the event stream are kept, and each is parsed as one JSON
        // document.
        Thread reader = new Thread(() -> {
            try {
                events.body().filter(line -> line.startsWith("data:"))
                        .forEach(line -> data.add(readTree(line.substring("data:".length()))));
            } catch (UncheckedIOException closed) {
                // the stream is closed below
            }
        });
        // A daemon thread cannot keep the JVM alive if the stream never ends.
        reader.setDaemon(true);
        reader.start();
        // Waits up to 10 seconds for the first event, the current state, so the change is made
        // after it and shows up as a later event.
        for (int i = 0; i < 100 && data.isEmpty(); i++) {
            Thread.sleep(100);
        }
        change.run();
        // The deadline uses nanoTime, which clock adjustments do not move.
        long end = System.nanoTime() + time.toNanos();
        while (data.size() < wanted && System.nanoTime() < end) {
            Thread.sleep(100);
        }
        events.body().close();
        // Copied so the returned list stays fixed even if the reader thread adds a late event.
        return new ArrayList<>(data);
    }

    /**
     * Lets the change be a lambda that throws checked exceptions, which Runnable does not allow.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * The first product's aggregated rating id; a missing path yields no id rather than an
     * exception.
     */
    static String rating(JsonNode assessment) {
        return assessment.at("/results/products/0/aggregatedRating/id").asText();
    }

    /**
     * Reads what the outside-services stub recorded for the given path.
     */
    static String recorded(String path) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + STUBS_PORT + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Wraps the checked exception so that the parse can run inside the reader thread's lambda.
     */
    private static JsonNode readTree(String json) {
        try {
            return JSON.readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the RAS as the README does, from a deployment directory holding only the sample knowledge base. */
    private static Process startRas(int port) {
        try {
            // both set by the build (cep-app's pom), which builds ras-app first
            Path jar = Path.of(System.getProperty("ras.jar"));
            Path sample = Path.of(System.getProperty("ras.sampleKnowledgeBase"));
            // Fails at once with a hint instead of starting a process that would exit straight
            // away.
            if (!Files.exists(jar) || !Files.exists(sample)) {
                throw new IllegalStateException(jar + " or " + sample + " is missing: package ras-app first");
            }
            // The deployment directory is rebuilt on every run, so it holds only the sample
            // knowledge base.
            Path home = Path.of("target", "ras").toAbsolutePath();
            FileSystemUtils.deleteRecursively(home);
            Files.createDirectories(home.resolve("knowledgebases"));
            Files.copy(sample, home.resolve("knowledgebases").resolve(sample.getFileName()));
            // Starts the RAS with the same java executable that runs the tests, and falls back to
            // java on the PATH.
            String java = ProcessHandle.current().info().command().orElse("java");
            // The knowledge base location is given as an absolute context directory plus a
            // relative subdirectory; stdout and stderr both go to target/ras-app.log.
            ProcessBuilder ras = new ProcessBuilder(java, "-jar", jar.toAbsolutePath().toString(), "--server.port=" + port,
                    "--com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.context=" + home,
                    "--com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.knowledgebases=knowledgebases")
                    .redirectErrorStream(true).redirectOutput(Path.of("target", "ras-app.log").toFile());
            // ras-app's shipped configuration, resolved from cep-app's working directory.
            ras.environment().put("REFLEX_CONFIG_DIR", Path.of("../ras-app/config").toAbsolutePath().normalize().toString());
            Process process = ras.start();
            // No test stops the RAS, so it is destroyed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            return process;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
