/*
 * Mutable AssessmentRequest that callers fill step by step. The knowledge base and language come
 * in through the constructor, variables and factors go into a DefaultRiskProfile the request owns,
 * and products and their riders are added one at a time. Getters hand back the request's own
 * collections, except rider lists, which are wrapped read-only.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.product.InsuranceProduct;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class DefaultAssessmentRequest implements AssessmentRequest {

    private KnowledgeBaseId knowledgeBaseId;
    private final DefaultRiskProfile riskProfile = new DefaultRiskProfile();
    /**
     * A LinkedList keeps products in the order they were added and allows the same id twice.
     */
    private final Collection<Identifier<InsuranceProduct>> insuranceProductIds = new LinkedList<>();
    /**
     * Maps each product id to its rider ids; the linked map keeps products in the order of their
     * first rider.
     */
    private final Map<Identifier<InsuranceProduct>, Collection<Identifier<InsuranceProduct>>> riders = new LinkedHashMap<>();
    private final Language language;
    private String questionnaireToken;

    public DefaultAssessmentRequest(KnowledgeBaseId knowledgeBaseId, Language language) {
        this.knowledgeBaseId = Objects.requireNonNull(knowledgeBaseId, "The knowledgeBaseId must not be null.");
        this.language = Objects.requireNonNull(language, "The language must not be null.");
    }

    @Override
    public KnowledgeBaseId getKnowledgeBaseId() {
        return knowledgeBaseId;
    }

    /**
     * Unlike the constructor, this setter does not reject null.
     */
    public void setKnowledgeBaseId(KnowledgeBaseId knowledgeBaseId) {
        this.knowledgeBaseId = knowledgeBaseId;
    }

    public void addAssessmentVariable(AssessmentVariableInstance<?> variableInstance) {
        this.riskProfile.add(variableInstance);
    }

    public void addAssessmentFactor(AssessmentFactor assessmentFactor) {
        this.riskProfile.add(assessmentFactor);
    }

    @Override
    public RiskProfile getRiskProfile() {
        return this.riskProfile;
    }

    @Override
    public Collection<Identifier<InsuranceProduct>> getInsuranceProductIds() {
        // Returned directly, so changes made through it alter the request.
        return this.insuranceProductIds;
    }

    @Override
    public Language getLanguage() {
        return this.language;
    }

    @Override
    public Locale getLocale() {
        return this.language.getLocale();
    }

    public void addInsuranceProduct(Identifier<InsuranceProduct> insuranceProductId) {
        Preconditions.checkNotNull(insuranceProductId, "The insuranceProductId to be added must not be null");
        this.insuranceProductIds.add(insuranceProductId);
    }

    public void addRider(Identifier<InsuranceProduct> insuranceProductId, Identifier<InsuranceProduct> riderId) {
        Preconditions.checkNotNull(insuranceProductId, "The insuranceProductId to be added must not be null");
        Preconditions.checkNotNull(riderId, "The coverId to be added must not be null");
        // Creates the rider list on first use of a product. A second addRider with the same pair
        // appends a duplicate: adding rider R1 to P twice yields [R1, R1].
        if (!riders.containsKey(insuranceProductId)) {
            riders.put(insuranceProductId, new ArrayList<Identifier<InsuranceProduct>>());
        }
        riders.get(insuranceProductId).add(riderId);
    }

    @Override
    public Collection<Identifier<InsuranceProduct>> getRiderIds(Identifier<InsuranceProduct> insuranceProductId) {
        // A product with no riders yields an empty list instead of null, including one never added
        // through addInsuranceProduct, since the two collections are independent.
        if (!riders.containsKey(insuranceProductId)) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(riders.get(insuranceProductId));
    }

    /**
     * Nothing is checked; the token may be null, which is also its starting value.
     */
    public void setQuestionnaireToken(String token) {
        this.questionnaireToken = token;
    }

    @Override
    public String getQuestionnaireToken() {
        return this.questionnaireToken;
    }

}
