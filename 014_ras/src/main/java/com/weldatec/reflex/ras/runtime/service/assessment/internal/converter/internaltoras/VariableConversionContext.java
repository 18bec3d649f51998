/*
 * Narrows a parent conversion context to one variable. It copies every shared setting from the
 * parent except the profile, which is replaced by the one given, and adds a prefix and a knowledge
 * base id. The parent's dataset is unwrapped with orNull and wrapped again by the super
 * constructor. The parent's initial factors are not carried over, so the new context starts with
 * an empty set.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;

public class VariableConversionContext extends InternalToRasConversionContext {
    private final String prefix;
    private final KnowledgeBaseId knowledgeBaseId;

    public VariableConversionContext(String prefix, KnowledgeBaseId knowledgeBaseId, InternalToRasConversionContext parent, OutputRiskProfile profile) {
        super(parent.getKnowledgeBase(), parent.getLanguage(), parent.getScenarioId(), parent.getAssessmentFactorDataset().orNull(), profile,parent.getKnowledgeBaseDescriptor(), parent.getInternalApiRepository());
        this.prefix = prefix;
        this.knowledgeBaseId=knowledgeBaseId;
    }

    public final String getPrefix() { return prefix; }

    public KnowledgeBaseId getKnowledgeBaseId() {
        return knowledgeBaseId;
    }

    @Override
    public String toString() {
        return String.format(
                "VariableConversionContext Prefix %s, KnowledgeBase %s",
                prefix,
                knowledgeBaseId
        );
    }
}
