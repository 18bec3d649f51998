/*
 * Resolves dotted variable ids against the knowledge base masterdata and turns the matching
 * variable descriptor into a template. An id without a dot is read as a variable in the global
 * scope. With a dot, the first part names an insurance product or assessment factor and the second
 * part names the variable. hasTemplate is the gate: getTemplate calls it first, then parses the id
 * again and hands the scope and descriptor to the converter.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variable.template;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.runtime.api.variable.VariableTemplateFactory;
import com.weldatec.reflex.ras.runtime.api.variable.template.VariableTemplate;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.masterdatatoras.VariableConverter;

import java.util.List;

public final class VariableTemplateFactoryImpl implements VariableTemplateFactory {

    private final VariableConverter variableConverter = new VariableConverter();
    private final KnowledgeBaseDescriptor masterdata;

    public VariableTemplateFactoryImpl(KnowledgeBaseDescriptor masterdata) {
        this.masterdata = masterdata;
    }

    @Override
    public boolean hasTemplate(String scopedVariableId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(scopedVariableId), "ScopedVariableId must not be null or empty");
        Scope scope = determineScope(scopedVariableId);
        AssessmentVariableDescriptor variableDescriptor = determineVariableMasterdata(scopedVariableId);
        // A template exists only when both parts resolve and the scope kind agrees with the
        // variable: a global variable needs an undotted id, and a scoped one needs a dotted id.
        // For example, "P1.age" yields true when P1 is a known product and age is a non-global,
        // non-calculated variable; "age" alone yields false for that same variable.
        return scope != null && variableDescriptor != null && scope.equals(Scope.global()) == variableDescriptor.isGlobal();
    }

    @Override
    public VariableTemplate getTemplate(String scopedVariableId) {
        // Unknown, calculated or scope-mismatched ids fail here with IllegalStateException, while
        // null or empty ids already fail inside hasTemplate with IllegalArgumentException.
        Preconditions.checkState(hasTemplate(scopedVariableId), "ScopedVariableId '%s' could not be found in KnowledgeBase", scopedVariableId);
        Scope scope = determineScope(scopedVariableId);
        AssessmentVariableDescriptor variableDescriptor = determineVariableMasterdata(scopedVariableId);
        return variableConverter.convertVariable(scope, variableDescriptor);
    }

    private Scope determineScope(String scopedVariableId) {
        List<String> parts = Splitter.on('.').splitToList(scopedVariableId);
        if (parts.size() == 1) {
            return Scope.global();
        } else {
            String scopeId = parts.get(0);
            return getScopeFromMasterdata(scopeId);
        }
    }

    private Scope getScopeFromMasterdata(String scopeId) {
        // Products are checked before factors, so an id known as both becomes a product scope; an
        // id known as neither gives null, which makes hasTemplate return false.
        if (masterdata.hasInsuranceProduct(scopeId)) {
            return Scope.insuranceProduct(scopeId);
        } else if (masterdata.hasAssessmentFactor(scopeId)) {
            return Scope.assessmentFactor(scopeId);
        }
        return null;
    }

    private AssessmentVariableDescriptor determineVariableMasterdata(String scopedVariableId) {
        String variableId = determineVariableId(scopedVariableId);
        return getVariableFromMasterdata(variableId);
    }

    private String determineVariableId(String scopedVariableId) {
        List<String> split = Splitter.on('.').splitToList(scopedVariableId);
        String variableId;
        if (split.size() == 1) {
            variableId = split.get(0);
        } else {
            // The variable id follows the scope id; further parts are ignored
            variableId = split.get(1);
        }
        return variableId;
    }

    private AssessmentVariableDescriptor getVariableFromMasterdata(String variableId) {
        AssessmentVariableDescriptor variableDescriptor = masterdata.getAssessmentVariable(variableId);
        if (variableDescriptor != null && variableDescriptor.isCalculated()) {
            // Calculated variables have no template
            variableDescriptor = null;
        }
        return variableDescriptor;
    }
}
