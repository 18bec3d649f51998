/*
 * Calls the remote risk-assessment REST service to assess, translate, change products and search
 * assessment factors. Every call works from a Link that gives an href and an HTTP method.
 * Assessment calls prefer links carried in the assessment and fall back to the knowledge base
 * lookup service; search always asks the lookup service. The href is joined to the configured base
 * URL, query parameters are added, and a JSON entity with Basic auth headers from
 * createPayloadEntity is sent through the shared RestTemplate. performAssessment and search wrap
 * HTTP client errors and lookup failures as UnexpectedClientErrorStatusException, while a non-OK
 * status becomes AssessmentStatusException.
 */
package com.weldatec.reflex.cep.util.ras;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.cep.model.assessment.ProductData;
import com.weldatec.reflex.cep.model.assessment.ProvidedData;
import com.weldatec.reflex.cep.model.assessment.Questionnaire;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.model.assessment.kb.Link;
import com.weldatec.reflex.cep.model.assessment.kb.Rel;
import com.weldatec.reflex.cep.model.search.AssessmentFactorSearchResult;
import com.weldatec.reflex.cep.util.json.JsonUtil;
import com.weldatec.reflex.cep.util.statusexception.UnexpectedClientErrorStatusException;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RasAssessmentService {

    private final static Logger LOG = LoggerFactory.getLogger(RasAssessmentService.class);
    private static final String FLAG_TRUE_VALUE = "true";


    @VisibleForTesting
    final RestTemplate rasRestOperations;
    private final ObjectMapper rasObjectMapper;

    private final RasKnowledgeBaseLookupService rasKnowledgeBaseLookupService;
    private final String rasUrl;
    /**
     * Names of query parameters sent as name=true on every assess and translate call.
     */
    final List<String> rasFlags;

    private final String user;
    private final String password;

    public RasAssessmentService(RestTemplate rasRestOperations, ObjectMapper rasObjectMapper, RasKnowledgeBaseLookupService rasKnowledgeBaseLookupService,
                                String rasUrl,
                                List<String> rasFlags,
                                String user, String password) {
        this.rasRestOperations = rasRestOperations;
        this.rasObjectMapper = rasObjectMapper;
        this.rasKnowledgeBaseLookupService = rasKnowledgeBaseLookupService;
        this.rasUrl = rasUrl;
        this.rasFlags = rasFlags;
        this.user = user;
        this.password = password;

    }

    /**
     * Unlike performAssessment, this sends a ProductChange body and adds no flags or language. It
     * binds the response straight to RiskAssessment and lets HttpClientErrorException and
     * KnowledgeBaseLookupException propagate unwrapped.
     */
    public RiskAssessment productChange(RiskAssessment riskAssessment, Map<String, ProductData> newProductSelection) throws AssessmentStatusException {

        Link link = determineLinkForAssessment(riskAssessment, Rel.AvailableRel.CHANGE_PRODUCTS);
        HttpMethod method = getHttpMethod(link);
        // fromHttpUrl rejects a base URL without an http or https scheme. normalize resolves dot
        // segments in the joined path, and encode percent-encodes the components.
        URI url = UriComponentsBuilder.fromHttpUrl(rasUrl + "/" + link.href).build().normalize().encode().toUri();
        ProductChange productChange = new ProductChange(newProductSelection, riskAssessment);
        HttpEntity<ProductChange> payload = createPayloadEntity(productChange);

        ResponseEntity<RiskAssessment> result = rasRestOperations.exchange(url, method, payload, RiskAssessment.class);
        if (result.getStatusCode() == HttpStatus.OK) {
            return result.getBody();
        }
        throw new AssessmentStatusException("Ras assessment returned an non OK status.");
    }

    public RiskAssessment assess(RiskAssessment assessment) throws AssessmentStatusException, UnexpectedClientErrorStatusException {
        Link link = determineLinkForAssessment(assessment, Rel.AvailableRel.PROCESS_RISKASSESSMENTS);
        return performAssessment(assessment, link, null);
    }

    public RiskAssessment translate(RiskAssessment assessment, String language) throws AssessmentStatusException, UnexpectedClientErrorStatusException {
        Link link = determineLinkForAssessment(assessment, Rel.AvailableRel.TRANSLATIONS);
        // A null language keeps the language parameter off the URL, which is how assess reuses
        // this path.
        return performAssessment(assessment, link, language);
    }

    public RiskAssessment performAssessment(RiskAssessment assessment, Link link, String language) throws AssessmentStatusException, UnexpectedClientErrorStatusException {
        try {
            HttpMethod method = getHttpMethod(link);
            HttpEntity<RiskAssessment> payload = createPayloadEntity(assessment);

            UriComponentsBuilder urlBuilder = UriComponentsBuilder.fromHttpUrl(rasUrl + "/" + link.href);
            // For example, flags debug and trace yield ?debug=true&trace=true, placed before any
            // language parameter.
            for( String rasFlag : rasFlags) {
                urlBuilder.queryParam(rasFlag, FLAG_TRUE_VALUE);
            }
            if( language != null) {
                urlBuilder.queryParam("language", language);
            }
            URI url = urlBuilder.build().normalize().encode().toUri();
            ResponseEntity<JsonNode> assessmentResultEntity = rasRestOperations.exchange(url, method, payload, JsonNode.class);
            // The body is read as a JsonNode and then converted with this service's own object
            // mapper, not by the RestTemplate's converter.
            if (assessmentResultEntity.getStatusCode() == HttpStatus.OK) {
                return JsonUtil.nodeToObject(rasObjectMapper, assessmentResultEntity.getBody(), RiskAssessment.class);
            }
            // Thrown inside the try, but it is not one of the caught types, so it reaches the
            // caller unwrapped.
            throw new AssessmentStatusException("Ras assessment returned an non OK status.");
        } catch (HttpClientErrorException | KnowledgeBaseLookupException e) {
            LOG.error(e.getMessage(), e);
            throw new UnexpectedClientErrorStatusException("Invoking the RAS REST api resulted in an exception.", e);
        }
    }

    public AssessmentFactorSearchResult search(String kbId, String kbVersion, String language, String questionId, String q) throws SearchStatusException, UnexpectedClientErrorStatusException, JsonProcessingException {
        // Convenience overload that sends no questionnaire parameter.
        return this.search(kbId, kbVersion, language, questionId, q, Optional.<Questionnaire>absent());
    }

    public AssessmentFactorSearchResult search(String kbId,
                                               String kbVersion,
                                               String language,

                                               String searchId,
                                               String q,
                                               Optional<Questionnaire> optionalQuestionnaire) throws SearchStatusException, UnexpectedClientErrorStatusException, KnowledgeBaseNotFoundException, JsonProcessingException {
        try {
            // Search links always come from the lookup service by knowledge base id and version,
            // never from an assessment.
            Link link = determineLinkForSearch(kbId, kbVersion);
            HttpMethod method = getHttpMethod(link);
            // A null body yields a headers-only entity, so the request carries credentials but no
            // content.
            HttpEntity<RiskAssessment> payload = createPayloadEntity(null);
            UriComponentsBuilder urlBuilder = UriComponentsBuilder.fromHttpUrl(rasUrl + "/" + link.href);
            urlBuilder.queryParam("language", language);
            // The searchId argument is sent under the questionId parameter name.
            urlBuilder.queryParam("questionId", searchId);
            urlBuilder.queryParam("q", q);
            if (optionalQuestionnaire.isPresent()) {
                // The whole questionnaire is serialized to JSON and sent as a single query
                // parameter, which encode() then percent-encodes.
                String questionnaire = JsonUtil.jacksonObjectToJson(rasObjectMapper, optionalQuestionnaire.get());
                urlBuilder.queryParam("questionnaire", questionnaire);
            }
            URI url = urlBuilder.build().normalize().encode().toUri();
            // There is no status check here; whatever body the exchange returns is handed back,
            // possibly null.
            return rasRestOperations.exchange(url, method, payload, AssessmentFactorSearchResult.class).getBody();
        } catch (HttpClientErrorException | KnowledgeBaseLookupException e) {
            throw new UnexpectedClientErrorStatusException("Invoking the RAS REST api resulted in an exception.", e);
        }
    }

    /**
     * Credentials are encoded afresh on each call. For example, user a and password b give a:b,
     * which encodes as YTpi and is sent as "Basic YTpi". The JSON content type is set even when
     * there is no body.
     */
    private <T> HttpEntity<T> createPayloadEntity(T assessmentData) {
        final String auth = new String(Base64.encodeBase64((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Basic " + auth);
        headers.set("Content-Type", "application/json; charset=utf-8");

        HttpEntity<T> payload;
        if (assessmentData == null) {
            payload = new HttpEntity<>(headers);
        } else {
            payload = new HttpEntity<>(assessmentData, headers);
        }
        return payload;
    }

    private Link determineLinkForSearch(String kbId, String kbVersion) {
        return rasKnowledgeBaseLookupService.getMethodAndUrlForAssessment(kbId, kbVersion, Rel.AvailableRel.SEARCH_ASSESSMENTFACTORS);
    }

    /**
     * Resolution order: first a matching link on the assessment itself, then a matching link in
     * the provided data, then a lookup by the first provided entry that has both kbId and
     * kbVersion, and finally a lookup by relation alone. A null assessment goes straight to the
     * last step.
     */
    Link determineLinkForAssessment(RiskAssessment assessment, Rel.AvailableRel rel) throws KnowledgeBaseLookupException {
        if (assessment != null && assessment.links != null) {
            Link assessmentLink = findLinkByRel(assessment.links, rel);
            if (assessmentLink != null) {
                return assessmentLink;
            }
        }

        Link link = extractLinkFromProvidedData(assessment, rel);
        if (link != null) {
            return link;
        }

        if (assessment != null && assessment.provided != null) {
            for (ProvidedData providedDataEntry : assessment.provided) {
                // Entries missing either value are skipped; only the first complete entry is
                // looked up, and later entries are never tried.
                if (providedDataEntry.kbId != null && providedDataEntry.kbVersion != null)
                    return rasKnowledgeBaseLookupService.getMethodAndUrlForAssessment(providedDataEntry.kbId, providedDataEntry.kbVersion, rel);
            }
        }

        return rasKnowledgeBaseLookupService.getMethodAndUrlForAssessment(rel);
    }

    private Link findLinkByRel(List<Link> links, final Rel.AvailableRel rel) {
        // Iterables.find with a null default returns the first link whose rel is set and contains
        // the relation, or null when none does. The links themselves must not be null.
        return Iterables.find(links, link -> link.rel != null && link.rel.contains(rel), null);
    }

    private Link extractLinkFromProvidedData(RiskAssessment assessment, final Rel.AvailableRel rel) {
        if (assessment != null && assessment.provided != null) {
            // Only the first provided entry with a non-null links list is searched. If that entry
            // holds no match, null is returned even when a later entry would match.
            for (ProvidedData providedData : assessment.provided) {
                if (providedData != null && providedData.links != null) {
                    return Iterables.find(providedData.links, link -> link.rel != null && link.rel.contains(rel), null);
                }
            }
        }
        return null;
    }


    /**
     * Matching is exact and case-sensitive: GET and PUT map to themselves, while POST and any
     * other value, such as DELETE or lowercase get, fall through to POST. A null method makes the
     * string switch throw NullPointerException.
     */
    private HttpMethod getHttpMethod(Link link) {
        HttpMethod method;
        switch (link.method) {
            case "GET":
                method = HttpMethod.GET;
                break;
            case "PUT":
                method = HttpMethod.PUT;
                break;
            case "POST":
            default:
                method = HttpMethod.POST;
        }
        return method;
    }

}
