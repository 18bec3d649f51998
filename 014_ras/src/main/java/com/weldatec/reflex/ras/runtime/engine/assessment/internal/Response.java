/*
 * Holds the results of one assessment run for the caller: the output risk profile, questionnaire
 * information, the ids of non-leaf nodes, sub-question information and the selected insurance
 * products. It is filled through setters and read through the AssessmentEngineResponse getters.
 * Except for the products, getters return the stored reference, which is null until its setter is
 * called.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineResponse;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Response implements AssessmentEngineResponse {

    private OutputRiskProfile riskProfile;

    private QuestionnaireInformation questionnaireInformation;

    private Set<String> nonLeafs;

    private HasSubQuestionInformation hasSubQuestionInformation;

    /**
     * Starts empty, so getSelectedInsuranceProducts returns an empty set rather than null before
     * the setter runs.
     */
    private Set<InsuranceProduct> selectedInsuranceProducts = new LinkedHashSet<>();

    /**
     * Package-private, unlike the other setters, so only code in this package can set the risk
     * profile.
     */
    void setRiskProfile(OutputRiskProfile riskProfile) {
        this.riskProfile = riskProfile;
    }

    @Override
    public OutputRiskProfile getRiskProfile() {
        return riskProfile;
    }

    @Override
    public QuestionnaireInformation getQuestionnaireInformation() {
        return questionnaireInformation;
    }

    public void setQuestionnaireInformation(QuestionnaireInformation questionnaireInformation) {
        this.questionnaireInformation = questionnaireInformation;
    }

    public void setNonLeafs(Set<String> nonLeafs) {
        this.nonLeafs = nonLeafs;
    }

    @Override
    public Set<String> getNonLeafs() {
        return nonLeafs;
    }

    public void setHasSubQuestionInfo(HasSubQuestionInformation hasSubQuestionInformation) {
        this.hasSubQuestionInformation = hasSubQuestionInformation;
    }

    @Override
    public HasSubQuestionInformation getHasSubQuestionInformation() {
        return this.hasSubQuestionInformation;
    }


    @Override
    public Set<InsuranceProduct> getSelectedInsuranceProducts() {
        // Callers get a read-only view of the set currently held; a later setter call replaces
        // that set rather than changing it.
        return Collections.unmodifiableSet(selectedInsuranceProducts);
    }

    public void setSelectedInsuranceProducts(Collection<InsuranceProduct> selectedInsuranceProducts) {
        // Copies into a new LinkedHashSet, dropping duplicates and keeping the given order, so
        // later changes to the caller's collection are not seen.
        this.selectedInsuranceProducts = new LinkedHashSet<>(selectedInsuranceProducts);
    }
}
