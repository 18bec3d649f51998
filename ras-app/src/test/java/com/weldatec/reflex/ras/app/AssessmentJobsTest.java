/*
 * Boots the whole service on a random port with the shipped configuration and a deployment
 * directory of its own. That directory is filled with the first sample version before the tests
 * run, and the tests drive the assessment endpoints of that version over HTTP. The helpers prefix
 * every path with VERSION; post and get also assert 200, with the body as failure text, and hand
 * back the parsed body, so the tests read results with JSON pointers. Assessments come from
 * answered, which varies only the illness and the smoker answer.
 */
package com.weldatec.reflex.ras.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldatec.reflex.ras.app.kb.AssessmentContent;
import com.weldatec.reflex.ras.app.kb.SampleKnowledgeBase;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;

/**
 * The assessment jobs of the started service on the sample knowledge base, which the service deploys at start
 * from its deployment directory {@value #DEPLOYMENT_DIR}. Answers are given as provided data: the medical
 * history names assessment factors, and the smoker answer changes the rating of diabetes.
 */
@SpringBootTest(classes = RasApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = { KnowledgeBaseJobsTest.CONFIG_DIR, KnowledgeBaseJobsTest.CONFIG_LOCATION,
                AssessmentJobsTest.DEPLOYMENT_DIR_PROPERTY })
class AssessmentJobsTest {

    // Kept apart from the directory of KnowledgeBaseJobsTest, whose tests deploy and undeploy, so
    // the undeploys there do not touch the version used here.
    static final String DEPLOYMENT_DIR = "target/test-assessment-knowledgebases";
    // Passed as a Spring property that moves the runtime's knowledge base deployment directory.
    static final String DEPLOYMENT_DIR_PROPERTY =
            "com.weldatec.reflex.ras.runtime.repository.knowledgebase.directory.knowledgebases=" + DEPLOYMENT_DIR;
    // URL of the first sample version, which every helper request starts with; the version is
    // written with dashes in the path.
    private static final String VERSION = "/rs/knowledgebases/sample/versions/1-0-0";

    @Autowired
    private TestRestTemplate rest;

    @BeforeAll
    static void deploymentDirectoryHoldsTheSampleKnowledgeBase() throws IOException {
        // Empties the directory first, so only the one archive written below is there for the
        // service to deploy at start.
        FileSystemUtils.deleteRecursively(Path.of(DEPLOYMENT_DIR));
        SampleKnowledgeBase.archive(SampleKnowledgeBase.VERSION_1)
                .writeTo(Path.of(DEPLOYMENT_DIR, SampleKnowledgeBase.fileName(SampleKnowledgeBase.VERSION_1)));
    }

    @Test
    void riskAssessmentAsksTheQuestionsAndRatesTheAnswers() {
        // Three term life assessments: nothing answered, diabetes as a non-smoker and diabetes as
        // a smoker.
        JsonNode unanswered = post("/riskassessments", "{\"language\":\"en\",\"products\":[{\"id\":\"TermLife\"}]}");
        JsonNode nonSmoker = post("/riskassessments", answered("Diabetes", "No"));
        JsonNode smoker = post("/riskassessments", answered("Diabetes", "Yes"));

        // The search question comes first and the smoker question second; later tests read them by
        // index in this order.
        assertEquals(List.of(AssessmentContent.SEARCH_QUESTION, AssessmentContent.SMOKER_QUESTION),
                values(unanswered.at("/questionnaire/questions"), "id"));
        assertTrue(values(unanswered.path("links"), "href").contains(VERSION + "/translations"));
        // Ratings traced through the answers: nothing answered gives Standard; diabetes alone
        // gives Extra with an extra mortality of 50 and Diabetes as the reason; diabetes with
        // smoking gives Decline.
        assertEquals(AssessmentContent.STANDARD, rating(unanswered).path("id").asText());
        assertEquals(AssessmentContent.EXTRA, rating(nonSmoker).path("id").asText());
        assertEquals(50, rating(nonSmoker).at("/attributes/0/value").asInt());
        assertEquals("Diabetes", rating(nonSmoker).at("/reason/assessmentFactors/0/id").asText());
        assertEquals(AssessmentContent.DECLINE, rating(smoker).path("id").asText());
    }

    @Test
    void flagsAddFlexRuleResultsAndBaseRatings() {
        // The same assessment is posted twice; only the second request asks for flex rule results
        // and base ratings.
        JsonNode plain = post("/riskassessments", answered("Asthma", "No"));
        JsonNode flagged = post("/riskassessments?flexRuleResultsEnabled=true&baseRatingsEnabled=true",
                answered("Asthma", "No"));

        // With the flags, the first product lists the ProductRating flex rule, and its first cover
        // lists a Standard base rating under Medical.
        JsonNode product = flagged.at("/results/products/0");
        assertEquals(AssessmentContent.FLEX_RULE, product.at("/flexRules/0/flexRuleId").asText());
        assertEquals(AssessmentContent.STANDARD, product.at("/covers/0/baseRatings/Medical/ratings/0/id").asText());
        // Without the flags neither part appears at all, not even as an empty node.
        assertTrue(plain.at("/results/products/0/flexRules").isMissingNode());
        assertTrue(plain.at("/results/products/0/covers/0/baseRatings").isMissingNode());
    }

    @Test
    void bodyWithoutLanguageOrProductsIsRefused() {
        // Missing language or missing products each answers 400. The response is read as a String
        // so that no assessment is parsed.
        assertEquals(HttpStatus.BAD_REQUEST, exchange("/riskassessments", "{\"products\":[{\"id\":\"TermLife\"}]}",
                String.class).getStatusCode());
        assertEquals(HttpStatus.BAD_REQUEST, exchange("/riskassessments", "{\"language\":\"en\"}", String.class)
                .getStatusCode());
    }

    @Test
    void searchFindsTheFactorsOfTheQuestionPaged() {
        // A search by question id finds only the factors the question allows; "dia" finds Diabetes
        // alone.
        JsonNode byQuestion = get("/assessmentfactors?q=dia&language=en&questionId=MedicalHistory");
        // Pages count from 1. Of the 3 German results in Medical, a size of 2 puts two on page 1
        // and the third, Zuckerkrankheit, alone on page 2.
        JsonNode secondPage = get("/assessmentfactors?q=*&language=de&category=Medical&size=2&page=2");

        assertEquals(List.of("Diabetes"), values(byQuestion.path("results"), "id"));
        assertEquals(List.of("Zuckerkrankheit"), values(secondPage.path("results"), "label"));
        assertEquals(3, secondPage.at("/page/totalResults").asInt());
        // A search without q answers 400. This call bypasses get, which fails on any status but
        // 200.
        assertEquals(HttpStatus.BAD_REQUEST,
                rest.getForEntity(VERSION + "/assessmentfactors?language=en&category=Medical", String.class)
                        .getStatusCode());
    }

    @Test
    void searchInALanguageWithoutIndexFindsNothing() {
        // French has no index, yet the answer is still 200 with an empty page rather than an
        // error.
        JsonNode french = get("/assessmentfactors?q=dia&language=fr&questionId=MedicalHistory");

        assertEquals(0, french.path("results").size());
        assertEquals(0, french.at("/page/totalResults").asInt());
    }

    @Test
    void translationAnswersTheAssessmentInTheOtherLanguage() {
        // Translates a posted English assessment into German.
        JsonNode german = post("/translations?language=de", answered("Hypertension", "No"));

        assertEquals("de", german.path("language").asText());
        // Question 0 is the medical history, whose answer is a list; question 1 is the smoker
        // question with a single answer. The Extra rating carries its German caption.
        assertEquals("Bluthochdruck", german.at("/questionnaire/questions/0/answer/0/label").asText());
        assertEquals("Nein", german.at("/questionnaire/questions/1/answer/label").asText());
        assertEquals("Zuschlag", rating(german).path("caption").asText());
    }

    @Test
    void productChangeRedoesTheAssessmentForTheChangedProducts() {
        // The body pairs the new product set, keyed by product id, with the assessment to redo:
        // term life, diabetes and a smoker.
        JsonNode changed = post("/productchange",
                "{\"products\":{\"Disability\":{}},\"riskAssessment\":" + answered("Diabetes", "Yes") + "}");

        // Term life is replaced, not kept, and Disability is rated Decline, like the smoker's term
        // life above.
        assertEquals(List.of(SampleKnowledgeBase.PRODUCT_DISABILITY), values(changed.path("products"), "id"));
        assertEquals(SampleKnowledgeBase.PRODUCT_DISABILITY, changed.at("/results/products/0/id").asText());
        assertEquals(AssessmentContent.DECLINE, rating(changed).path("id").asText());
    }

    @Test
    void productsAreListedInTheLanguage() {
        JsonNode german = get("/products?language=de");

        // Both lists are sorted before comparing, so the order in which the service lists products
        // does not matter.
        assertEquals(List.of(SampleKnowledgeBase.PRODUCT_DISABILITY, SampleKnowledgeBase.PRODUCT_TERM_LIFE),
                sorted(values(german.path("products"), "id")));
        assertEquals(List.of("Berufsunfähigkeitsversicherung", "Risikolebensversicherung"),
                sorted(values(german.path("products"), "caption")));
    }

    /** A term life assessment in English with the medical history and the smoker question answered. */
    private static String answered(String illness, String smoker) {
        // Built by string concatenation, so illness and smoker must not contain quotes or
        // backslashes. The medical history answer is a one-element list and the smoker answer a
        // single value.
        return "{\"language\":\"en\",\"products\":[{\"id\":\"TermLife\"}],\"provided\":[{\"source\":{\"id\":\"test\","
                + "\"type\":\"user\"},\"questionnaire\":{\"MedicalHistory\":{\"answer\":[\"" + illness + "\"]},"
                + "\"Smoker\":{\"answer\":\"" + smoker + "\"}}}]}";
    }

    /** The aggregated rating of the first product. */
    private static JsonNode rating(JsonNode assessment) {
        // at yields a missing node, not null, when there is no product or rating. The callers'
        // assertions then fail on empty text instead of throwing.
        return assessment.at("/results/products/0/aggregatedRating");
    }

    private JsonNode post(String path, String body) {
        ResponseEntity<JsonNode> response = exchange(path, body, JsonNode.class);
        // The body text becomes the failure message, so a refused request shows the service's
        // answer.
        assertEquals(HttpStatus.OK, response.getStatusCode(), String.valueOf(response.getBody()));
        return response.getBody();
    }

    // Posts the body as JSON without checking the status, so callers can assert error answers;
    // post adds the 200 check.
    private <T> ResponseEntity<T> exchange(String path, String body, Class<T> answer) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity(VERSION + path, new HttpEntity<>(body, headers), answer);
    }

    private JsonNode get(String path) {
        ResponseEntity<JsonNode> response = rest.getForEntity(VERSION + path, JsonNode.class);
        assertEquals(HttpStatus.OK, response.getStatusCode(), String.valueOf(response.getBody()));
        return response.getBody();
    }

    /** The field of each element, in the order of the array. */
    private static List<String> values(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        // A field missing from an element gives an empty string, so the list stays as long as the
        // array.
        array.forEach(element -> values.add(element.path(field).asText()));
        return values;
    }

    private static List<String> sorted(List<String> values) {
        // Sorts in natural order, in place; callers pass the fresh lists that values builds.
        values.sort(null);
        return values;
    }
}
