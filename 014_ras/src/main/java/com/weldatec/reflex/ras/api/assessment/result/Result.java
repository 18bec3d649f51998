/*
 * Holds one assessment result: an id and label, its attributes indexed by attribute id, and an
 * immutable copy of its assessment factors. A category is derived from the factors and is present
 * only when all of them share one category.
 */
package com.weldatec.reflex.ras.api.assessment.result;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.result.attributes.ResultAttribute;
import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;
import com.weldatec.reflex.ras.api.common.BasicIdentifiable;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Result extends AbstractLabeledIdentifiable {
    private final Map<String, ResultAttribute<?>> attributes;
    private final Collection<AssessmentFactor> factors;

    public Result(String id, String label, Collection<ResultAttribute<?>> attributes, Collection<AssessmentFactor> factors) {
        super(id, label);
        // Collectors.toMap throws IllegalStateException when two attributes share an id, and a
        // null attributes collection fails here with NullPointerException.
        this.attributes = attributes.stream().collect(Collectors.toMap(BasicIdentifiable::getId, Function.identity()));
        // ImmutableList.copyOf throws on a null collection or null elements, and the copy keeps
        // later changes to the argument out of this result.
        this.factors = ImmutableList.copyOf(factors);
    }

    public Map<String, ResultAttribute<?>> getAttributes() {
        return this.attributes;
    }

    public Optional<AssessmentCategory> getAssessmentCategory() {
        // Takes any factor's category, then keeps it only if every factor's category equals it.
        // Categories A, A give A, while A, B give empty, and no factors also give empty.
        return this.factors.stream()
                .map(AssessmentFactor::getAssessmentCategory)
                .findAny()
                .filter(category -> this.factors.stream()
                        .map(AssessmentFactor::getAssessmentCategory)
                        .allMatch(category::equals));
    }

    public String getAssessmentCategoryId() {
        return getAssessmentCategory()
                .map(AssessmentCategory::getId)
                .orElse(null);
    }

    @VisibleForTesting
    public String[] getAssessmentFactorNames() {
        return this.factors
                .stream()
                .map(AssessmentFactor::getId)
                .toArray(String[]::new);
    }

    public Collection<AssessmentFactor> getAssessmentFactors() {
        return this.factors;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", getId())
                .add("label", getLabel())
                .add("attributes", this.attributes)
                .add("factors", this.factors)
                .toString();
    }
}
