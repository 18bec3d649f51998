package com.weldatec.reflex.ras.core.service.assessment;

import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.RiskProfile;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.product.InsuranceProduct;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.Collection;
import java.util.Locale;

/**
 * Incoming assessment data: the knowledge base to use, the initial risk profile, the requested
 * products and the output language.
 */
public interface AssessmentRequest {

    /**
     * @return the id of the knowledgebase to be used for this assessment
     */
    public KnowledgeBaseId getKnowledgeBaseId();

    /**
     * @return the initial RiskProfile w/ assessment factors, if set.
     */
    public RiskProfile getRiskProfile();

    /**
     * @return the product ids set in the service request. These are the "top-level products".
     */
    public Collection<Identifier<InsuranceProduct>> getInsuranceProductIds();


    /**
     * @return the language to be used in textElements
     */
    public Language getLanguage();
    /**
     * The language for textElements is passed separately via getLanguage, and the service passes
     * that one to the output conversion.
     */
    Locale getLocale();

    /**
     * @return the rider ids for the given insurance product. These are the "sub-products"
     * of the provided given product id
     */
    Collection<Identifier<InsuranceProduct>> getRiderIds(Identifier<InsuranceProduct> insuranceProductId);

    /**
     * Accessor for the questionnaire token carried by the request.
     */
    String getQuestionnaireToken();
}
