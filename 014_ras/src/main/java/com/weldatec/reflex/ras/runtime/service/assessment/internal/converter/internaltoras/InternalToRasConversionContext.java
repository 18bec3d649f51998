/*
 * Holds the state shared by one conversion from the internal model to the RAS model: the knowledge
 * base, language, scenario id, an optional assessment-factor dataset, the output risk profile, the
 * knowledge base descriptor and the repository. Every field except the initial-factor set is fixed
 * at construction. The initial-factor set starts empty and only grows, through addInitialFactors.
 * Factor lookups by id go through the profile, which may be null.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.EntityConversionContext;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset.Dataset;

import java.util.Collection;
import java.util.Set;

public class InternalToRasConversionContext implements EntityConversionContext {
    private final KnowledgeBase knowledgeBase;
    private final Language language;
    private final String scenarioId;
    private final Optional<Dataset<AssessmentFactor>> assessmentFactorDataset;
    /**
     * A hash set, so a factor equal to one already present is not added twice; it holds
     * internal-API factors, while the dataset holds API factors.
     */
    private final Set<com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> initialFactors = Sets.newHashSet();
    private final OutputRiskProfile profile;
    private final KnowledgeBaseDescriptor knowledgeBaseDescriptor;
    private final InternalApiRepository internalApiRepository;

    public InternalToRasConversionContext(KnowledgeBase knowledgeBase,
                                   Language language,
                                   String scenarioId,
                                   OutputRiskProfile profile,
                                   KnowledgeBaseDescriptor knowledgeBaseDescriptor,
                                   InternalApiRepository internalApiRepository) {
        // Passes null for the dataset, which the main constructor turns into an absent Optional.
        this(knowledgeBase, language, scenarioId, null, profile, knowledgeBaseDescriptor, internalApiRepository);
    }

    public InternalToRasConversionContext(KnowledgeBase knowledgeBase,
                                          Language language,
                                          String scenarioId,
                                          Dataset<AssessmentFactor> assessmentFactorDataset,
                                          OutputRiskProfile profile,
                                          KnowledgeBaseDescriptor knowledgeBaseDescriptor,
                                          InternalApiRepository internalApiRepository) {
        this.knowledgeBase = knowledgeBase;
        this.language = language;
        this.scenarioId = scenarioId;
        // fromNullable maps a null dataset to Optional.absent, so callers test for presence rather
        // than for null.
        this.assessmentFactorDataset = Optional.fromNullable(assessmentFactorDataset);
        this.profile = profile;
        this.knowledgeBaseDescriptor = knowledgeBaseDescriptor;
        this.internalApiRepository = internalApiRepository;
    }

    public KnowledgeBase getKnowledgeBase() {
        return knowledgeBase;
    }

    public Optional<Dataset<AssessmentFactor>> getAssessmentFactorDataset() {
        return assessmentFactorDataset;
    }

    public Language getLanguage() {
        return language;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    /**
     * Duplicates by equals are ignored; a null collection makes addAll throw NullPointerException.
     */
    public void addInitialFactors(Collection<com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> initialFactors) {
        this.initialFactors.addAll(initialFactors);
    }

    /**
     * Returns the live set rather than a copy, so later additions show through and callers can
     * change it.
     */
    public Set<com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> getInitialFactors() {
        return initialFactors;
    }

    /**
     * With no profile this yields absent instead of failing; otherwise the profile answers the
     * lookup.
     */
    public Optional<com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> getAssessmentFactor(String id) {
        return profile == null
                ? Optional.absent()
                : profile.getAssessmentFactor(id);
    }

    public OutputRiskProfile getProfile() {
        return profile;
    }

    public KnowledgeBaseDescriptor getKnowledgeBaseDescriptor() {
        return knowledgeBaseDescriptor;
    }

    public InternalApiRepository getInternalApiRepository() {
        return internalApiRepository;
    }
}
