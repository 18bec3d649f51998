/*
 * Represents an assessment variable whose answer is a list of references to assessment factors
 * chosen through a search query. VariableImpl holds the list. This class derives from it whether a
 * value is set, the distinct answered factors, and one ANSWER translation placeholder per
 * reference. It reads the search query and the skip-adding flag from the variable descriptor, and
 * constraints are attached separately through setConstraints.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorSearchDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public class AssessmentFactorSearchVariableImpl
        extends VariableImpl<List<AssessmentFactorReference>, AssessmentFactorSearchDataTypeDescriptor>
        implements AssessmentFactorSearchVariable {

    private AssessmentFactorSearchVariableConstraints constraints;

    public AssessmentFactorSearchVariableImpl(final AssessmentVariableContext context,
                                              final String name,
                                              final AssessmentVariableDescriptor descriptor,
                                              final String language) {
        super(context, name, null, descriptor, language);
    }

    public String getId() {
        // The id prefixes the scoped id, so a scoped id of x gives
        // AssessmentFactorSearchVariable_x.
        return "AssessmentFactorSearchVariable_" + getScopedId();
    }

    @Override
    public boolean isValueSet() {
        // An empty list counts as unset, the same as null.
        return getValue() != null && !getValue().isEmpty();
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.LIST;
    }

    @Override
    public Collection<AssessmentFactor> getAssessmentFactorAnswerValues() {
        // Needs a non-null value. The LinkedHashSet drops a factor equal to one already seen and
        // keeps the order in which factors first appear in the reference list.
        return getValue().stream()
                .map(AssessmentFactorReference::getAssessmentFactor)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public SearchAssessmentVariableQuery getSearchQuery() {
        // The query is not stored here; each call reads it from the variable descriptor.
        return getVariableDescriptor().getSeachVariableQuery();
    }

    @Override
    public Collection<Subject> getSubjects() {
        // The variable is its own and only subject.
        return Arrays.asList(this);
    }

    @Override
    public boolean isSkipAddingAnswerAsFactor() {
        return getVariableDescriptor().isSkipAddingAnswerAsFactor();
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        final Collection<TranslationPlaceholder> placeholders = new ArrayList<>();

        // Unlike getAssessmentFactorAnswerValues, this tolerates a null value and returns an empty
        // array for it.
        if (getValue() != null) {
            for (final AssessmentFactorReference value : getValue()) {
                // Each reference adds its own ANSWER placeholder holding its label, in list order,
                // so two selections give two placeholders with the same id.
                placeholders.add(new TranslationPlaceholderImpl(StaticTranslationPlaceholderIds.ANSWER, value.getLabel()));
            }
        }

        return placeholders.toArray(new TranslationPlaceholder[placeholders.size()]);
    }

    @Override
    public AssessmentFactorSearchVariableConstraints getConstraints() {
        // Null until setConstraints is called.
        return constraints;
    }

    @Override
    public void setConstraints(AssessmentFactorSearchVariableConstraints constraints) {
        this.constraints = constraints;
    }
}
