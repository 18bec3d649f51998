/*
 * Models a hypermedia link with an href, relation types, an HTTP method and optional query
 * parameters, and can render itself as a URI. LinkBuilder fills the private fields of one fresh
 * Link directly. LinkListBuilder gathers many links into a list through convenience methods that
 * each add one link to a fixed REST path. Its context call stores the encoded knowledge base id
 * and version, which later methods splice into their hrefs, so it has to come before any of those
 * methods. Otherwise the text "null" ends up in the path.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.rest.model.paging.Page;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.web.util.UriUtils;

/**
 * Represents a hypermedia link containing link relation types, a href, and a http method.
 */
public class Link extends AbstractMetadataContainingModelObject {

    @JsonPropertyDescription("Relative URI path to resources")
    @JsonProperty("href")
    private String hypertextReference;

    @JsonPropertyDescription("Keys describing the semantic of the link")
    @JsonProperty("rel")
    private LinkedList<String> relationTypes;

    @JsonPropertyDescription("Name of the http method")
    @JsonProperty("method")
    private String httpMethod;

    /**
     * Stays null until the first queryParam call. Entries whose value is null are kept as
     * advertised placeholders, and toURI leaves them out.
     */
    @JsonPropertyDescription("The optional query parameters to be used.")
    @JsonProperty("params")
    private Map<String, String> queryParams;

    /**
     * relationTypes always starts as an empty list, while queryParams is left null on purpose; the
     * accessors below treat null as having no parameters.
     */
    public Link() {
        this.relationTypes = new LinkedList<String>();
    }

    /**
     * Returns the hypertext reference (href) URI of this link.
     */
    public String getHypertextReference() {
        return this.hypertextReference;
    }

    /**
     * Returns the HTTP method.
     */
    public String getHttpMethod() {
        return this.httpMethod;
    }

    /**
     * Returns all relation types.
     */
    public List<String> getRelationTypes() {
        // The caller gets a read-only view of the live list, not a copy.
        return Collections.unmodifiableList(this.relationTypes);
    }

    /**
     * Returns the map of all query parameters and the values, or {@code null} if none were set.
     */
    public Map<String, String> getQueryParams() {
        return this.queryParams;
    }

    /**
     * Returns the value of the parameter with the given parameter name, or {@code null} if it does not exist.
     */
    public String getQueryParam(String paramName) {
        if (this.queryParams == null) {
            return null;
        }
        return this.queryParams.get(paramName);
    }

    /**
     * Returns true if this link contains the given query parameter.
     */
    public boolean hasQueryParam(String paramName) {
        if (this.queryParams == null) {
            return false;
        }
        // This is true even for a placeholder key with a null value, whereas getQueryParam returns
        // null both for that key and for a missing one.
        return this.queryParams.containsKey(paramName);
    }

    /**
     * Converts this link to a URI instance. If there are query parameters the values wll be properly encoded as
     * needed.
     */
    public URI toURI() {
        // A Link without an href fails here, because a StringBuilder cannot be built from a null
        // String.
        StringBuilder uriBuilder = new StringBuilder(this.hypertextReference);

        if (this.queryParams != null) {
            boolean isFirstQueryParam = true;
            // A LinkedHashMap keeps insertion order, so parameters appear in the order they were
            // added. Only the values are percent-encoded, and the keys are appended as they are.
            for( Map.Entry<String, String> queryParam : this.queryParams.entrySet() ) {

                String value = queryParam.getValue();
                // isFirstQueryParam only flips after a parameter is appended, so the first
                // non-null one gets "?". For example, href "/rs/x" with q=null, language="de-CH"
                // and page="0" becomes "/rs/x?language=de-CH&page=0".
                if (value == null) {
                    continue;
                }

                uriBuilder.append(isFirstQueryParam ? "?" : "&")
                        .append(queryParam.getKey())
                        .append("=")
                        .append(UriUtils.encodeQueryParam(value, "UTF-8"));

                isFirstQueryParam = false;
            }
        }

        try {
            return new URI(uriBuilder.toString());
        } catch (URISyntaxException use) {
            // The checked URISyntaxException is rethrown unchecked, so callers need no throws
            // clause.
            throw new RuntimeException("Link could not be converted to URI: Invalid URI syntax.", use);
        }
    }

    /**
     * Holds the string values used in the "rel" array of links.
     */
    public static class LinkRelationType {

        public static final String SELF = "self";
        public static final String NEXT = "next";
        public static final String PREV = "prev";
        public static final String STATUS = "status";
        public static final String INDEX = "index";
        public static final String PROCESS_RISKASSESSMENT = "process-riskassessments";
        public static final String TRANSLATIONS = "translations";
        public static final String CHANGE_PRODUCTS = "change-products";
        public static final String SEARCH_PRODUCTS = "search-products";
        public static final String SEARCH_ASSESSMENTFACTORS = "search-assessmentfactors";
        public static final String KNOWLEDGEBASE_LIST = "knowledgebases-list";
        public static final String KNOWLEDGEBASE_STATUS = "knowledgebase-status";
        public static final String KNOWLEDGEBASE_DEPLOY = "knowledgebase-deploy";
        public static final String KNOWLEDGEBASE_UNDEPLOY = "knowledgebase-undeploy";

    }

    public enum HttpMethod {

        POST("POST"),
        GET("GET"),
        DELETE("DELETE"),
        PUT("PUT");

        private final String name;

        private HttpMethod(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    // --------------------< global builders >---------------------------------

    public static class LinkBuilder {

        /**
         * build returns this same Link instance, so builder calls made after build still change
         * the link already handed out.
         */
        private final Link link;

        private LinkBuilder() {
            this.link = new Link();
        }

        public static LinkBuilder link() {
            return new LinkBuilder();
        }

        // Setters

        public LinkBuilder href(String href) {
            this.link.hypertextReference = href;
            return this;
        }

        /**
         * Relations are appended in call order, and duplicates are kept.
         */
        public LinkBuilder rel(String... rels) {
            for( String rel : rels ) {
                this.link.relationTypes.add(rel);
            }

            return this;
        }


        /**
         * "self" is appended after any relations added earlier, so linkToIndex(true) yields
         * ["index", "status", "self"].
         */
        public LinkBuilder relToSelf(boolean addRelationType) {
            if (addRelationType) {
                this.link.relationTypes.add(LinkRelationType.SELF);
            }
            return this;
        }

        public LinkBuilder method(HttpMethod method) {
            // A null method throws a NullPointerException here.
            this.link.httpMethod = method.getName();
            return this;
        }

        public LinkBuilder queryParam( String name, String value ) {

            if (this.link.queryParams == null) {
                this.link.queryParams = new LinkedHashMap<String, String>();
            }

            // The map is created lazily on the first call. Putting the same name again replaces
            // the value but keeps the key's first position.
            this.link.queryParams.put(name, value);
            return this;
        }

        public Link build() {
            return this.link;
        }
    }

    // --------------------< LinkList builders >--------------------------------

    public static class LinkListBuilder {

        /**
         * build hands out this live list, and nothing guards against adding more links afterwards.
         */
        private final List<Link> links;

        private String encodedId;
        private String encodedVersion;

        private LinkListBuilder() {
            this.links = new ArrayList<Link>();
        }

        public static LinkListBuilder links() {
            return new LinkListBuilder();
        }

        public LinkListBuilder context(KnowledgeBaseInfo kbInfo) {

            // The values are stored already encoded and inserted into hrefs unchanged by the
            // methods below.
            this.encodedId = kbInfo.getId().encoded();
            this.encodedVersion = kbInfo.getVersion().encoded();

            return this;
        }

        public List<Link> build() {
            return this.links;
        }

        // --------------< convenience methods >--------------

        public LinkListBuilder linkToIndex( boolean self ) {
            // This link uses a fixed path and does not need context.
            this.links.add(LinkBuilder.link()
                    .href("/rs/")
                    .method(HttpMethod.GET)
                    .rel(LinkRelationType.INDEX)
                    .rel(LinkRelationType.STATUS)
                    .relToSelf(self).build());

            return this;
        }

        public LinkListBuilder linkToProcessRiskAssessment( boolean self ) {
            this.links.add(LinkBuilder.link()
                    .href("/rs/knowledgebases/" + this.encodedId + "/versions/" + this.encodedVersion + "/riskassessments")
                    .method(HttpMethod.POST)
                    .rel(LinkRelationType.PROCESS_RISKASSESSMENT)
                    .relToSelf(self).build());

            return this;
        }

        public LinkListBuilder linkToTranslateRiskAssessment( boolean self ) {
            this.links.add(LinkBuilder.link()
                    .href("/rs/knowledgebases/" + this.encodedId + "/versions/" + this.encodedVersion + "/translations")
                    .method(HttpMethod.POST)
                    .rel(LinkRelationType.TRANSLATIONS)
                    .queryParam("language", null)
                    .relToSelf(self).build());

            return this;
        }

        public LinkListBuilder linkToChangeProducts( boolean self ) {
            this.links.add(LinkBuilder.link()
                    .href("/rs/knowledgebases/" + this.encodedId + "/versions/" + this.encodedVersion + "/productchange")
                    .method(HttpMethod.POST)
                    .rel(LinkRelationType.CHANGE_PRODUCTS)
                    .relToSelf(self).build());

            return this;
        }

        public LinkListBuilder linkToSearchProducts( boolean self, Language lannguage ) {

            // A null language becomes a null value, so "language" turns into a placeholder instead
            // of being left out.
            String languageParam = (lannguage == null ? null : lannguage.toString());

            this.links.add(LinkBuilder.link()
                    .href(MessageFormat.format("/rs/knowledgebases/{0}/versions/{1}/products", this.encodedId, this.encodedVersion))
                    .method(HttpMethod.GET)
                    .rel(LinkRelationType.SEARCH_PRODUCTS)
                    .queryParam("language", languageParam)
                    .relToSelf(self).build());

            return this;
        }

        public LinkListBuilder linkToSearchAssessmentFactors(boolean self, String questionSearchId, Language language) {
            // Delegates with isQuestionnaireRequired set to false, so no "questionnaire"
            // placeholder is added.
            return linkToSearchAssessmentFactors(self, questionSearchId, language, false);
        }

        public LinkListBuilder linkToSearchAssessmentFactors(boolean self, String questionSearchId, Language language, boolean isQuestionnaireRequired) {

            String languageParam = (language == null ? null : language.toString());

            // q, category, page and size are always null placeholders here, and questionId is one
            // as well when questionSearchId is null.
            LinkBuilder link = LinkBuilder.link()
                    .href(MessageFormat.format("/rs/knowledgebases/{0}/versions/{1}/assessmentfactors", this.encodedId, this.encodedVersion))
                    .method(HttpMethod.GET)
                    .rel(LinkRelationType.SEARCH_ASSESSMENTFACTORS)
                    .queryParam("q", null)
                    .queryParam("questionId", questionSearchId)
                    .queryParam("language", languageParam)
                    .queryParam("category", null)
                    .queryParam("page", null)
                    .queryParam("size", null)
                    .relToSelf(self);

            if( isQuestionnaireRequired ) {
                link.queryParam("questionnaire", null);
            }

            this.links.add( link.build() );

            return this;
        }

        public LinkListBuilder linkToSearchAssessmentFactors(String relation, Page page, AssessmentFactorSearchParams searchParams) {

            // Only the search, self, next and prev relations are accepted for a paged search link.
            if (!LinkRelationType.SEARCH_ASSESSMENTFACTORS.equals(relation) &&
                !LinkRelationType.SELF.equals(relation) &&
                !LinkRelationType.NEXT.equals(relation) &&
                !LinkRelationType.PREV.equals(relation)) {
                throw new IllegalArgumentException("Illegal relation for " + LinkRelationType.SEARCH_ASSESSMENTFACTORS + " :" + relation);
            }

            // A null page adds nothing and still returns the builder, so callers can chain it
            // without checking first.
            if (page != null) {

                LinkBuilder link = LinkBuilder.link()
                        .href(MessageFormat.format("/rs/knowledgebases/{0}/versions/{1}/assessmentfactors", this.encodedId, this.encodedVersion))
                        .method(HttpMethod.GET)
                        .rel(relation)
                        .queryParam("page", String.valueOf(page.getNumber()))
                        .queryParam("size", String.valueOf(page.getSize()))
                        // copy search params:
                        .queryParam("q", searchParams.getSearchTerm())
                        .queryParam("language", String.valueOf(searchParams.getLanguage()));
                if (searchParams.hasQuestionId()) {
                    link.queryParam("questionId", searchParams.getQuestionId());
                }
                if (searchParams.hasCategory()) {
                    link.queryParam("category", searchParams.getCategory());
                }
                if (searchParams.hasQuestionnaire()) {
                    // The questionnaire travels as its JSON text in a single parameter, which
                    // toURI percent-encodes.
                    link.queryParam("questionnaire", searchParams.getQuestionnaire().toJsonString());
                }
                this.links.add(link.build());
            }

            return this;
        }

        public LinkListBuilder linkToKnowledgebasesList( boolean self ) {
            // This link uses a fixed path and does not need context.
            this.links.add(LinkBuilder.link()
                    .href("/rs/knowledgebases")
                    .method(HttpMethod.GET)
                    .rel(LinkRelationType.KNOWLEDGEBASE_LIST)
                    .relToSelf(self)
                    .build());

            return this;
        }

        public LinkListBuilder linkToKnowledgebaseStatus( boolean self ) {

            this.links.add(LinkBuilder.link()
                    .href(MessageFormat.format("/rs/knowledgebases/{0}/versions/{1}", this.encodedId, this.encodedVersion))
                    .method(HttpMethod.GET)
                    .rel(LinkRelationType.KNOWLEDGEBASE_STATUS)
                    .relToSelf(self)
                    .build());

            return this;
        }

        public LinkListBuilder linkToDeployKnowledgebase( boolean self ) {

            // Deploy posts to the collection path, so it does not use the stored id or version.
            this.links.add(LinkBuilder.link()
                    .href("/rs/knowledgebases")
                    .method(HttpMethod.POST)
                    .rel(LinkRelationType.KNOWLEDGEBASE_DEPLOY)
                    .relToSelf(self)
                    .build());

            return this;
        }

        public LinkListBuilder linkToUndeployKnowledgebase( boolean self ) {

            // Undeploy uses the same path as the status link but with DELETE.
            this.links.add(LinkBuilder.link()
                    .href(MessageFormat.format("/rs/knowledgebases/{0}/versions/{1}", this.encodedId, this.encodedVersion))
                    .method(HttpMethod.DELETE)
                    .rel(LinkRelationType.KNOWLEDGEBASE_UNDEPLOY)
                    .relToSelf(self)
                    .build());

            return this;
        }
    }
}
