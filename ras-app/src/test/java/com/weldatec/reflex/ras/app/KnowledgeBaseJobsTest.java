/*
 * Boots the service with the shipped configuration and a deployment directory of its own. It
 * checks deploying, listing, reading and undeploying the sample knowledge base, and redeploying it
 * at restart. Each test builds archives in a temporary directory and uploads each one as a
 * multipart file. After each test, every listed version is undeployed through its undeploy link,
 * so each test starts with nothing deployed even though the Spring context is shared between
 * tests. knowledgeBase fails when a listing does not hold exactly one knowledge base, and versions
 * reads the version keys of one.
 */
package com.weldatec.reflex.ras.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldatec.reflex.ras.app.kb.SampleKnowledgeBase;
import com.weldatec.reflex.ras.internalapi.knowledgebase.KnowledgeBaseManifest;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The knowledge-base jobs of the started service, on the test-built sample knowledge base. The service reads
 * the shipped {@code config/} directory as {@code REFLEX_CONFIG_DIR=config} would make it; only the deployment
 * directory is moved to {@value #DEPLOYMENT_DIR}.
 */
@SpringBootTest(classes = RasApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = { KnowledgeBaseJobsTest.CONFIG_DIR, KnowledgeBaseJobsTest.CONFIG_LOCATION,
                KnowledgeBaseJobsTest.DEPLOYMENT_DIR_PROPERTY })
class KnowledgeBaseJobsTest {

    // Used together with CONFIG_LOCATION by AssessmentJobsTest as well; the pair points the
    // service at the shipped config directory and at its config.properties.
    static final String CONFIG_DIR = "reflex.config.dir=config";
    static final String CONFIG_LOCATION = "spring.config.additional-location=config/,config/config.properties";
    // Emptied once before the tests; the restart test reads whatever the deploys left here.
    static final String DEPLOYMENT_DIR = "target/test-knowledgebases";
    static final String DEPLOYMENT_DIR_PROPERTY =
            "com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.knowledgebases=" + DEPLOYMENT_DIR;

    // Static, so one directory serves all tests of the class. Archives are written here before
    // upload; the deployed copies live in DEPLOYMENT_DIR.
    @TempDir
    static Path archives;

    @Autowired
    private TestRestTemplate rest;

    @BeforeAll
    static void emptyDeploymentDirectory() throws IOException {
        FileSystemUtils.deleteRecursively(Path.of(DEPLOYMENT_DIR));
    }

    @AfterEach
    void undeployAll() {
        // Follows each version's knowledgebase-undeploy link instead of building the URL. versions
        // drops the latest alias, so no version is undeployed twice.
        for (JsonNode knowledgeBase : rest.getForObject("/rs/knowledgebases", JsonNode.class).path("knowledgeBases")) {
            for (String version : versions(knowledgeBase)) {
                rest.delete(link(knowledgeBase.path("versions").path(version), "knowledgebase-undeploy"));
            }
        }
    }

    @Test
    void statusTellsWhetherAKnowledgeBaseIsAvailable() {
        // Reads the root status before and after the first deploy; the before value relies on
        // undeployAll having left nothing deployed.
        JsonNode before = rest.getForObject("/rs/", JsonNode.class);
        deploy(SampleKnowledgeBase.VERSION_1);
        JsonNode after = rest.getForObject("/rs/", JsonNode.class);

        assertEquals("not available", before.at("/status/name").asText());
        assertEquals("available", after.at("/status/name").asText());
        assertEquals("1.0.0-SNAPSHOT", after.at("/versions/ras").asText());
        assertEquals("1.0.0-SNAPSHOT", after.at("/versions/rest").asText());
    }

    @Test
    void deployAnswersIdVersionAndCedent() {
        ResponseEntity<JsonNode> response = deploy(SampleKnowledgeBase.VERSION_1);

        assertEquals(HttpStatus.CREATED, response.getStatusCode());
        JsonNode knowledgeBase = response.getBody().path("knowledgeBase");
        // The whole body becomes the failure message when the id differs.
        assertEquals(SampleKnowledgeBase.ID, knowledgeBase.path("id").asText(), response.getBody().toString());
        assertEquals(SampleKnowledgeBase.VERSION_1, knowledgeBase.path("version").asText());
        assertEquals(SampleKnowledgeBase.CEDENT_ID, knowledgeBase.path("cedent").asText());
    }

    @Test
    void archiveWithoutManifestOrWithOtherCompilerVersionIsRefused() {
        // Both archives carry VERSION_REFUSED, so an accepted one would show up in the listing
        // checked below.
        Path noManifest = SampleKnowledgeBase.archive(SampleKnowledgeBase.VERSION_REFUSED).withoutManifest()
                .writeTo(archives.resolve("no-manifest.jar"));
        // The same archive, but with a compiler version attribute of 0.1.0 that the service
        // refuses.
        Path otherCompiler = SampleKnowledgeBase.archive(SampleKnowledgeBase.VERSION_REFUSED)
                .attribute(KnowledgeBaseManifest.KNOWLEDGE_BASE_COMPILER_VERSION, "0.1.0")
                .writeTo(archives.resolve("other-compiler.jar"));

        assertEquals(HttpStatus.BAD_REQUEST, deploy(noManifest, String.class).getStatusCode());
        assertEquals(HttpStatus.BAD_REQUEST, deploy(otherCompiler, String.class).getStatusCode());
        // Neither refused upload left anything deployed.
        assertEquals(0, rest.getForObject("/rs/knowledgebases", JsonNode.class).path("knowledgeBases").size());
    }

    @Test
    void listsAndReadsVersionsAndLatest() {
        deploy(SampleKnowledgeBase.VERSION_1);
        deploy(SampleKnowledgeBase.VERSION_2);

        JsonNode all = knowledgeBase("/rs/knowledgebases");
        JsonNode first = knowledgeBase("/rs/knowledgebases/sample/versions/1-0-0");
        JsonNode latest = knowledgeBase("/rs/knowledgebases/sample/versions/latest");

        assertEquals(SampleKnowledgeBase.ID, all.path("knowledgeBaseId").asText());
        assertEquals(SampleKnowledgeBase.NAME, all.path("knowledgeBaseName").asText());
        assertEquals(SampleKnowledgeBase.CEDENT_ID, all.path("cedentId").asText());
        // The full listing holds both versions plus a latest alias that points at the second.
        assertEquals(List.of(SampleKnowledgeBase.VERSION_1, SampleKnowledgeBase.VERSION_2), versions(all));
        assertEquals(SampleKnowledgeBase.VERSION_2, all.at("/versions/latest/version").asText());
        assertEquals(List.of(SampleKnowledgeBase.VERSION_1), versions(first));
        // The latest alias resolves to the second version alone.
        assertEquals(List.of(SampleKnowledgeBase.VERSION_2), versions(latest));
    }

    @Test
    void undeployedVersionAnswersNotFound() {
        deploy(SampleKnowledgeBase.VERSION_1);
        deploy(SampleKnowledgeBase.VERSION_2);

        // Undeploys with DELETE on the version URL directly; the answer names the operation.
        ResponseEntity<JsonNode> undeployed = rest.exchange("/rs/knowledgebases/sample/versions/1-0-0",
                HttpMethod.DELETE, null, JsonNode.class);

        assertEquals(HttpStatus.OK, undeployed.getStatusCode());
        assertEquals("undeploy", undeployed.getBody().path("operation").asText());
        assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/rs/knowledgebases/sample/versions/1-0-0",
                String.class).getStatusCode());
        // The knowledge base stays listed, now with the second version only.
        assertEquals(List.of(SampleKnowledgeBase.VERSION_2), versions(knowledgeBase("/rs/knowledgebases")));
    }

    @Test
    void restartDeploysWhatTheDeploymentDirectoryHolds() {
        deploy(SampleKnowledgeBase.VERSION_1);

        // Starts a second, separate application context from the same configuration and deployment
        // directory while the test's own context still runs; try-with-resources closes it.
        try (ConfigurableApplicationContext restarted = new SpringApplicationBuilder(RasApplication.class)
                .properties(CONFIG_DIR, CONFIG_LOCATION).run("--" + DEPLOYMENT_DIR_PROPERTY, "--server.port=0")) {
            // Port 0 picks a free port, so the real one is read from the started web server.
            int port = ((ServletWebServerApplicationContext) restarted).getWebServer().getPort();
            JsonNode all = new TestRestTemplate().getForObject("http://localhost:" + port + "/rs/knowledgebases",
                    JsonNode.class);

            // The new context found the first version in the deployment directory and deployed it
            // at start, without any upload.
            assertEquals(List.of(SampleKnowledgeBase.VERSION_1), versions(all.path("knowledgeBases").get(0)));
        }
    }

    private ResponseEntity<JsonNode> deploy(String version) {
        // Writes the sample archive of the version under its file name into the temporary
        // directory, then uploads it.
        return deploy(SampleKnowledgeBase.archive(version)
                .writeTo(archives.resolve(SampleKnowledgeBase.fileName(version))), JsonNode.class);
    }

    private <T> ResponseEntity<T> deploy(Path archive, Class<T> answer) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // A map holding a file resource is sent as a multipart form, with the archive as the part
        // named file.
        parts.add("file", new FileSystemResource(archive));
        return rest.postForEntity("/rs/knowledgebases", parts, answer);
    }

    /** The one knowledge base (id and cedent) that the answer lists. */
    private JsonNode knowledgeBase(String url) {
        JsonNode knowledgeBases = rest.getForObject(url, JsonNode.class).path("knowledgeBases");
        // Fails, showing what was found, unless exactly one knowledge base is listed.
        assertEquals(1, knowledgeBases.size(), knowledgeBases.toString());
        return knowledgeBases.get(0);
    }

    /** The versions a knowledge base lists, without the "latest" alias. */
    private static List<String> versions(JsonNode knowledgeBase) {
        List<String> versions = new ArrayList<>();
        // The versions are the field names of the versions object, and latest is one of those
        // names.
        knowledgeBase.path("versions").fieldNames().forEachRemaining(versions::add);
        versions.remove("latest");
        // Sorted as strings, so the comparisons do not depend on the order the service lists them
        // in.
        versions.sort(null);
        return versions;
    }

    private static String link(JsonNode resource, String rel) {
        // rel is an array, so a link matches when any of its rels equals the one wanted.
        for (JsonNode link : resource.path("links")) {
            for (JsonNode linkRel : link.path("rel")) {
                if (linkRel.asText().equals(rel)) {
                    return link.path("href").asText();
                }
            }
        }
        // Fails the test, showing the resource, when no link has the rel.
        throw new AssertionError("no link " + rel + " in " + resource);
    }
}
