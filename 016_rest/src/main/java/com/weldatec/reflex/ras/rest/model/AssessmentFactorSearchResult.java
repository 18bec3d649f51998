package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.weldatec.reflex.ras.rest.model.paging.Page;
import com.weldatec.reflex.ras.rest.model.paging.Paged;
import com.weldatec.reflex.ras.rest.model.paging.Pagination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result of a risk-assessment factor search.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssessmentFactorSearchResult extends AbstractMetadataContainingModelObject implements Paged {

    /**
     * Returns a builder rather than a result, so pagination can be attached before create() is
     * called; a null search result is accepted and yields an empty list.
     */
    public static Factory from(com.weldatec.reflex.ras.api.search.AssessmentFactorSearchResult rasSearchResult) {
        return new Factory(rasSearchResult);
    }

    /**
     * Builds a result with no matches whose page reports a total of 0 for the requested page
     * number and size; pagination must not be null.
     */
    public static AssessmentFactorSearchResult empty(Pagination pagination) {
        AssessmentFactorSearchResult result = new AssessmentFactorSearchResult();
        result.page = new Page(pagination.getPageNumber(), pagination.getPageSize(), 0);
        return result;
    }

    /**
     * The actual search result.
     */
    @JsonPropertyDescription("The assessment-factors that (potentially) match the search term that has been provided for the search.")
    @JsonProperty("results")
    private final List<AssessmentFactor> matchingAssessmentFactors = new ArrayList<>();

    /**
     * Links related to this search result.
     */
    @JsonPropertyDescription("Links related to the assessment-factor search for which this result was created.")
    @JsonProperty("links")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final List<Link> links = new ArrayList<>();

    /**
     * Information about this page and the paged search result.
     */
    @JsonProperty("page")
    @JsonPropertyDescription("The page that the matching assessment factors are contained in.")
    private Page page;

    /**
     * Returns this so additions can be chained; null entries are not rejected and would be
     * serialized as null elements.
     */
    public AssessmentFactorSearchResult addMatchingAssessmentFactor(AssessmentFactor assessmentFactor) {
        matchingAssessmentFactors.add(assessmentFactor);
        return this;
    }

    /**
     * Get all matching assessment factors from this search result.
     *
     * @return The list of matching assessment factors in this search result.
     * Please note that more (or other) assessment factors may match the search term, but only the ones that have been
     * found as "potentially" matching are returned in the search result.
     */
    public List<AssessmentFactor> getMatchingAssessmentFactors() {
        // Returns the live backing list, unlike getLinks, so callers that modify it change this
        // result.
        return matchingAssessmentFactors;
    }

    /**
     * Get all matching assessment factors from this search result.
     * @param predicate The predicate to filter the matching assessment factors.
     * @return The filtered list of matching assessment factors in this search result. Please note that more (or other)
     * assessment factors may match the search term, but only the ones that have been found as "potentially" matching
     * are returned in the search result.
     */
    public List<AssessmentFactor> getMatchingAssessmentFactors(Predicate<AssessmentFactor> predicate) {
        // Copies the filtered view into a new list, so the caller gets a snapshot that no longer
        // tracks later additions to this result.
        return new ArrayList<>(Collections2.filter(matchingAssessmentFactors, predicate));
    }

    /**
     * Get the matching AF with the provided ID (if present).
     *
     * @param assessmentFactorId The assessment-factor's ID for which to look up a matching result.
     * @return matching AF from this search result if present or {@code null} otherwise.
     */
    public AssessmentFactor getMatchingAssessmentFactor(String assessmentFactorId) {
        // A null ID never matches, even if some factor has a null ID.
        if (assessmentFactorId == null) {
            return null;
        }

        // Linear scan in insertion order; if IDs repeat, the first match wins.
        for (AssessmentFactor assessmentFactor : matchingAssessmentFactors) {
            if (assessmentFactorId.equals(assessmentFactor.getId())) {
                return assessmentFactor;
            }
        }

        return null;
    }

    /**
     * Get the links associated with this search result.
     *
     * @return Links associated with this search result.
     */
    public List<Link> getLinks() {
        return Collections.unmodifiableList(links);
    }

    /**
     * Get the specific link associated with this search result (if available).
     *
     * @param relation The relation type of the link that should be looked up.
     * @return Link matching the provided relation type (or {@code null} if no such link exists).
     */
    public Link getLink(String relation) {
        // The relation is compared against every relation type of a link, and the first link
        // carrying it is returned.
        for (Link link : links) {
            if (link.getRelationTypes().contains(relation)) {
                return link;
            }
        }

        return null;
    }

    /**
     * Set/update the links for this search result.
     *
     * @param links Links to set.
     */
    public void setLinks(List<Link> links) {
        // Replaces rather than appends; passing null leaves the list empty, which NON_EMPTY then
        // omits from the JSON.
        this.links.clear();
        if (links != null) {
            this.links.addAll(links);
        }
    }

    /**
     * Getter for the {@link #page} property.
     *
     * @return property value of {@link #page}
     */
    @Override
    public Page getPage() {
        return page;
    }

    /**
     * Setter for the {@link #page} property.
     *
     * @param page the value to set.
     */
    void setPage(Page page) {
        // Package-private so only this model package can change the page after construction.
        this.page = page;
    }

    /**
     * Set the KnowledgeBaseInfo metadata information for this search result.
     *
     * @param knowledgeBaseInfo the knowledgeBaseInfo to set.
     */
    public void setKnowledgeBaseInfo(KnowledgeBaseInfo knowledgeBaseInfo) {
        setMetadataInfo(MetadataNamespace.RAS, knowledgeBaseInfo);
    }

    /**
     * Factory to create AssessmentFactorSearchResult instances.
     */
    public static final class Factory {

        private final com.weldatec.reflex.ras.api.search.AssessmentFactorSearchResult rasSearchResult;
        private Pagination pagination;

        private Factory(com.weldatec.reflex.ras.api.search.AssessmentFactorSearchResult rasSearchResult) {
            this.rasSearchResult = rasSearchResult;
        }

        public Factory withPagination(Pagination pagination) {
            this.pagination = pagination;
            return this;
        }

        /**
         * Create AssessmentFactorSearchResult for the current search and pagination parameters.
         * @return A new instance of a AssessmentFactorSearchResult.
         */
        public AssessmentFactorSearchResult create() {
            AssessmentFactorSearchResult restSearchResult = new AssessmentFactorSearchResult();

            // Without a source result, the factory still produces an empty result instead of
            // failing.
            if (rasSearchResult != null) {
                for (com.weldatec.reflex.ras.api.assessment.AssessmentFactor rasAssessmentFactor : rasSearchResult.getPotentialMatches()) {
                    restSearchResult.addMatchingAssessmentFactor(AssessmentFactor.from(rasAssessmentFactor).create());
                }
            }

            // describe the page of this result (if pagination was requested)
            if (pagination != null) {
                // The page is only set when pagination was requested; otherwise it stays null and
                // NON_NULL drops it from the JSON. The total is the full number of matches, not
                // the size of this page.
                restSearchResult.page = new Page(pagination.getPageNumber(),
                                                 pagination.getPageSize(),
                                                 rasSearchResult == null ? 0 : rasSearchResult.getTotalNumberOfMatches());
            }

            return restSearchResult;
        }

    }
}
