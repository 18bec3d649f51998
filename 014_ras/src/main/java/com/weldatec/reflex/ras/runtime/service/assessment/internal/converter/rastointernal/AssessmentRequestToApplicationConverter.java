/*
 * Builds an internal Application from an assessment request. It delegates the products to
 * InsuranceProductConverter, the risk-profile factors to AssessmentFactorConverter, and the
 * risk-profile variables to builders from the VariableBuilder factory. All three collaborators are
 * required at construction.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.rastointernal;

import com.weldatec.reflex.ras.core.domain.model.application.Application;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireToken;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.builder.VariableBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class AssessmentRequestToApplicationConverter {

    private final InsuranceProductConverter insuranceProductConverter;
    private final AssessmentFactorConverter assessmentFactorConverter;
    private final VariableBuilder.Factory variableBuilderFactory;


    public AssessmentRequestToApplicationConverter(InsuranceProductConverter insuranceProductConverter,
            AssessmentFactorConverter assessmentFactorConverter,
            VariableBuilder.Factory variableBuilderFactory) {

        this.insuranceProductConverter = Objects.requireNonNull(insuranceProductConverter);
        this.assessmentFactorConverter = Objects.requireNonNull(assessmentFactorConverter);
        this.variableBuilderFactory = Objects.requireNonNull(variableBuilderFactory);

    }

    /**
     * Each call generates a fresh application identifier, so converting the same request twice
     * gives two distinct applications. The questionnaire token is parsed from the request's
     * string.
     */
    public Application convert(AssessmentRequest request) {
        Objects.requireNonNull(request);

        return new Application(Application.Identifier.generate(), QuestionnaireToken.fromString(request.getQuestionnaireToken()),
                request.getLanguage(),
                convertInsuranceProducts(request),
                convertAssessmentFactors(request),
                convertAssessmentVariables(request));

    }

    /**
     * Products keep the order of the request's product ids, and duplicates stay. The request is
     * passed along so that each product can look up its own riders.
     */
    private List<InsuranceProduct> convertInsuranceProducts(AssessmentRequest request) {
        return request.getInsuranceProductIds().stream()
                .map(product -> insuranceProductConverter.convert(product, request))
                .collect(Collectors.toList());
    }

    /**
     * Factors are collected into a set, so converted factors that are equal collapse into one
     * entry.
     */
    private Set<AssessmentFactor> convertAssessmentFactors(AssessmentRequest request) {
        return request.getRiskProfile().getAssessmentFactors().stream()
                .map(assessmentFactorConverter::convert)
                .collect(Collectors.toSet());
    }

    /**
     * A new builder is created for each API variable and built at once. The results go into a set,
     * so equal converted variables are kept once.
     */
    private Set<Variable<?>> convertAssessmentVariables(AssessmentRequest request) {
        return request.getRiskProfile().getAssessmentVariables().stream()
                .map(variable -> variableBuilderFactory.forVariable(variable).build())
                .collect(Collectors.toSet());
    }

}
