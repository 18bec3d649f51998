/*
 * Starts the packaged war as a separate JVM on a free port and polls GET /status until it answers.
 * It then checks the name, version and status code in the body, and stops the process whether the
 * checks pass or fail.
 */
package com.weldatec.reflex.cep.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The packaged war started the way the README says ({@code java -jar} with REFLEX_CONFIG_DIR); GET /status
 * answers with the name and version from the pom.properties that the war carries.
 */
class PackagedStatusIT {

    @Test
    void statusFromThePackagedPomProperties() throws Exception {
        int port = CepJobsTest.freePort();
        // Uses the executable of the JVM that runs the test, or java on the PATH when that
        // executable is not known.
        String java = ProcessHandle.current().info().command().orElse("java");
        // The war path comes from the cep.war system property, and the cockpit base URL is set to
        // an empty value. The process's standard and error output both go to the log file that the
        // assertion below names.
        ProcessBuilder start = new ProcessBuilder(java, "-jar", System.getProperty("cep.war"), "--server.port=" + port,
                "--com.weldatec.reflex.cep.service.integration.cockpit.rest.baseUrl=")
                .redirectErrorStream(true).redirectOutput(new File("target/packaged-start.log"));
        // Resolved against the working directory of the test run, so the shipped config directory
        // is read.
        start.environment().put("REFLEX_CONFIG_DIR", "config");
        Process cep = start.start();
        try {
            HttpClient http = HttpClient.newHttpClient();
            HttpRequest status = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/status")).build();
            HttpResponse<String> response = null;
            // At most 120 tries, with half a second of sleep after each refused connection, which
            // is about a minute in all. The loop also ends once the process has exited, leaving
            // response null.
            for (int i = 0; i < 120 && response == null && cep.isAlive(); i++) {
                try {
                    response = http.send(status, HttpResponse.BodyHandlers.ofString());
                } catch (ConnectException notYet) {
                    Thread.sleep(500);
                }
            }
            // A null response means the war never answered or exited early; the log file then
            // holds its output.
            assertThat(response).as("started, see target/packaged-start.log").isNotNull();
            assertThat(response.statusCode()).isEqualTo(200);
            JsonNode body = new ObjectMapper().readTree(response.body());
            assertThat(body.at("/id/name").asText()).isEqualTo("cep-app");
            assertThat(body.at("/id/version").asText()).isEqualTo(System.getProperty("cep.version"));
            // This is the status code inside the JSON body, read as text, apart from the HTTP
            // status checked above.
            assertThat(body.at("/status/code").asText()).isEqualTo("200");
        } finally {
            // Runs even when an assertion fails, and waits for the exit so the started JVM does
            // not outlive the test.
            cep.destroy();
            cep.waitFor();
        }
    }
}
