/*
 * Carries the inputs for converting one variable: the request, the knowledge base, a fully
 * qualified id, and an optional insurance product and assessment factor. The variable descriptor
 * is the one mutable field; it can be attached after construction with setVariableDescriptor.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.rastointernal;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.EntityConversionContext;

public class VariableConversionContext implements EntityConversionContext {

    private final Optional<AssessmentFactor> assessmentFactor;
    private final Optional<InsuranceProduct> insuranceProduct;
    private final AssessmentRequest assessmentRequest;
    private final KnowledgeBase knowledgeBase;
    /**
     * Starts as null and stays that way until setVariableDescriptor is called, so
     * getVariableDescriptor is absent before then.
     */
    private AssessmentVariableDescriptor variableDescriptor = null;
    private final String fullyQualifiedId;

    /**
     * Stores the given values as they are, with no null checks. Callers pass Optional.absent()
     * where there is no product or factor.
     */
    public VariableConversionContext(final AssessmentRequest assessmentRequest,
            final Optional<InsuranceProduct> insuranceProduct,
            final Optional<AssessmentFactor> assessmentFactor,
            final KnowledgeBase knowledgeBase,
            final String fullyQualifiedId) {
        this.assessmentRequest = assessmentRequest;
        this.insuranceProduct = insuranceProduct;
        this.assessmentFactor = assessmentFactor;
        this.knowledgeBase = knowledgeBase;
        this.fullyQualifiedId = fullyQualifiedId;
    }

    /**
     * Leaves both the product and the factor absent, for a variable that belongs to neither.
     */
    public VariableConversionContext(final AssessmentRequest assessmentRequest,
            final KnowledgeBase knowledgeBase, final String fullyQualifiedId) {
        this.assessmentRequest = assessmentRequest;
        this.insuranceProduct = Optional.absent();
        this.assessmentFactor = Optional.absent();
        this.knowledgeBase = knowledgeBase;
        this.fullyQualifiedId = fullyQualifiedId;
    }

    public Optional<AssessmentFactor> getAssessmentFactor() {
        return assessmentFactor;
    }

    public Optional<InsuranceProduct> getInsuranceProduct() {
        return insuranceProduct;
    }

    public AssessmentRequest getAssessmentRequest() {
        return assessmentRequest;
    }

    public KnowledgeBase getKnowledgeBase() {
        return knowledgeBase;
    }

    public void setVariableDescriptor(final AssessmentVariableDescriptor variableDescriptor) {
        this.variableDescriptor = variableDescriptor;
    }

    /**
     * Wraps the field with fromNullable, so passing null to setVariableDescriptor makes this
     * absent again instead of failing.
     */
    public Optional<AssessmentVariableDescriptor> getVariableDescriptor() {
        return Optional.fromNullable(variableDescriptor);
    }

    public String getFullyQualifiedId() {
        return fullyQualifiedId;
    }
}
