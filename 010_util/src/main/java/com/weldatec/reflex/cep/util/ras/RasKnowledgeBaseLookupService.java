/*
 * Resolves the HTTP method and URL to call for a requested relation by fetching the deployed
 * knowledge bases from a remote service, choosing one knowledge base and one of its versions, and
 * taking the first link whose rel matches. The two shorter overloads pass null for the missing
 * arguments to the three-argument method, which does all the work. Every lookup issues a fresh GET
 * with a Basic authorization header built from the stored user and password, and nothing is cached
 * between calls.
 */
package com.weldatec.reflex.cep.util.ras;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.cep.model.assessment.kb.KnowledgeBase;
import com.weldatec.reflex.cep.model.assessment.kb.KnowledgeBases;
import com.weldatec.reflex.cep.model.assessment.kb.Link;
import com.weldatec.reflex.cep.model.assessment.kb.Rel;
import com.weldatec.reflex.cep.model.assessment.kb.Version;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestOperations;

public class RasKnowledgeBaseLookupService {

    /**
     * Appended to rasUrl with no separator, so rasUrl must end with a slash: "ras/" gives
     * "ras/rs/knowledgebases".
     */
    private static final String RAS_URL_KNOWLEDGEBASES = "rs/knowledgebases";
    /**
     * Used both as the key into a knowledge base's versions map and as the alias callers may pass
     * for the wanted version.
     */
    private static final String KNOWLEDGEBASE_VERSIONS_LATEST_KEY = "latest";

    private final RestOperations rasRestOperations;
    private final String configuredKnowledgeBaseId;
    private final String rasUrl;
    private final String user;
    private final String password;

    public RasKnowledgeBaseLookupService(RestOperations rasRestOperations,
            String configuredKnowledgeBaseId, String rasUrl, String user,
            String password) {
        this.rasRestOperations = rasRestOperations;
        this.configuredKnowledgeBaseId = configuredKnowledgeBaseId;
        this.rasUrl = rasUrl;
        this.user = user;
        this.password = password;
    }

    public Link getMethodAndUrlForAssessment(Rel.AvailableRel rel)
            throws KnowledgeBaseLookupException {
        return getMethodAndUrlForAssessment(null, null, rel);
    }

    public Link getMethodAndUrlForAssessment(String wantedVersion,
            Rel.AvailableRel rel) throws KnowledgeBaseLookupException {
        return getMethodAndUrlForAssessment(null, wantedVersion, rel);
    }

    public Link getMethodAndUrlForAssessment(String kbId, String wantedVersion,
            Rel.AvailableRel rel) throws KnowledgeBaseLookupException {
        // The list is fetched on every call, so a newly deployed knowledge base shows up on the
        // next lookup.
        List<KnowledgeBase> kbs = lookupKnowledgeBases().knowledgeBases;
        if (kbs.isEmpty()) {
            throw new KnowledgeBaseLookupException(
                    "No knowledgeBases deployed.");
        }
        // Empty strings count as absent, and an explicit kbId wins over the configured one: kbId
        // "" with configured "kb1" selects "kb1", while kbId "kb2" selects "kb2".
        Optional<String> definedId = Optional.fromNullable(Strings.emptyToNull(kbId))
                .or(Optional.fromNullable(Strings.emptyToNull(configuredKnowledgeBaseId)));
        KnowledgeBase kb;
        if (definedId.isPresent()) {
            // Compares ids exactly; if several deployed entries share the id, the first in
            // response order is used.
            Optional<KnowledgeBase> foundKb = FluentIterable.from(kbs).firstMatch(
                    candidate -> Objects.equals(candidate.knowledgeBaseId,
                            definedId.get()));
            if (!foundKb.isPresent()) {
                throw new KnowledgeBaseNotFoundException(definedId.get());
            }
            kb = foundKb.get();
        } else {
            // no id given or configured: fall back to the first deployed knowledge base
            kb = kbs.get(0);
        }
        Optional<Version> version;
        // Null, empty or "latest" read the map entry stored under "latest"; any other value scans
        // the map's values for a matching version field, taking the first in the map's iteration
        // order.
        if (Strings.isNullOrEmpty(wantedVersion)
                || Objects.equals(wantedVersion, KNOWLEDGEBASE_VERSIONS_LATEST_KEY)) {
            version = Optional.fromNullable(kb.versions
                    .get(KNOWLEDGEBASE_VERSIONS_LATEST_KEY));
        } else {
            version = FluentIterable.from(kb.versions.values()).firstMatch(
                    v -> Objects.equals(v.version, wantedVersion));
        }
        if (!version.isPresent()) {
            // Reports the requested id if one was given or configured, otherwise the id of the
            // fallback knowledge base, together with the wanted version, which may be null.
            throw new KnowledgeBaseNotFoundException(definedId.or(kb.knowledgeBaseId),
                    wantedVersion);
        }
        List<Link> links = version.get().links;
        // Null here means no link of the chosen version lists the relation.
        Link methodAndUrl = getMethodAndUrl(links, rel);
        if (methodAndUrl == null) {
            throw new KnowledgeBaseLookupException(
                    "Could not extract href and method for rel: " + rel + " "
                            + "from knowledgebase with id: " + definedId.or(kb.knowledgeBaseId)
                            + " and version: " + wantedVersion);
        }
        return methodAndUrl;

    }

    /**
     * Sends a GET with only the authorization header and no body, and returns the response body
     * mapped to KnowledgeBases.
     */
    private KnowledgeBases lookupKnowledgeBases() {
        final String callUrl = rasUrl + RAS_URL_KNOWLEDGEBASES;
        HttpEntity<Map<String, Object>> payload = createPayloadEntity(null);
        ResponseEntity<KnowledgeBases> entity = rasRestOperations
                .exchange(callUrl, HttpMethod.GET, payload,
                        KnowledgeBases.class);
        return entity.getBody();
    }

    private static Link getMethodAndUrl(List<Link> links,
            Rel.AvailableRel rel) {
        // Returns the first link whose rel collection contains the relation, or null when none
        // does, rather than throwing.
        return Iterables.find(links, link -> link.rel.contains(rel), null);
    }

    /**
     * With null data the entity carries only headers, which fits the GET above; with data it also
     * declares a JSON body in UTF-8.
     */
    private HttpEntity<Map<String, Object>> createPayloadEntity(
            Map<String, Object> assessmentData) {
        // Encodes "user:password" in Base64 for the Basic scheme, so user "a" and password "b"
        // become the Base64 form of "a:b".
        String auth = new String(
                Base64.encodeBase64((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Basic " + auth);
        HttpEntity<Map<String, Object>> payload;
        if (assessmentData == null) {
            payload = new HttpEntity<>(headers);
        } else {
            headers.set("Content-Type", "application/json; charset=utf-8");
            payload = new HttpEntity<>(assessmentData, headers);
        }
        return payload;
    }
}
