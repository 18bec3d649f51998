/*
 * Holds the per-assessment state that the engine passes between its steps: the knowledge base, the
 * output risk profile and the Drools session, all fixed at construction. The variable manager and
 * context factory are set afterwards through setters and stay null until then. The FlexRule
 * adapter profile reads both, so they must be set before FlexRules run. The masterdata and
 * language getters delegate to the knowledge base and the risk profile rather than storing copies.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.internalapi.assessment.ContextFactory;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.VariableManager;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import org.kie.api.runtime.KieSession;

class DroolsSessionContext {

    private final KnowledgeBase knowledgeBase;
    private final OutputRiskProfile riskProfile;
    private final KieSession session;
    /**
     * Mutable, unlike the three fields above, because these are supplied after construction.
     */
    private VariableManager variableManager;
    private ContextFactory contextFactory;

    public DroolsSessionContext(
            KnowledgeBase knowledgeBase,
            OutputRiskProfile riskProfile,
            KieSession session) {

        this.knowledgeBase = knowledgeBase;
        this.riskProfile = riskProfile;
        this.session = session;
    }

    public KnowledgeBase getKnowledgeBase() {
        return knowledgeBase;
    }

    public OutputRiskProfile getRiskProfile() {
        return riskProfile;
    }

    public KieSession getSession() {
        return session;
    }

    public KnowledgeBaseDescriptor getMasterdata() {
        return knowledgeBase.getMasterdata();
    }

    public VariableManager getVariableManager() { return variableManager; }

    public ContextFactory getContextFactory() { return contextFactory; }

    public void setVariableManager(VariableManager variableManager) { this.variableManager = variableManager; }

    public void setContextFactory(ContextFactory contextFactory) { this.contextFactory = contextFactory; }

    /**
     * The language comes from the risk profile, so it always matches the language the profile was
     * built with.
     */
    public String getLanguage() {
        return riskProfile.getLanguage();
    }
}
