/*
 * Lookup of assessment factors by id, built once from a set.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class FactorHolder {

    private final Map<String, AssessmentFactor> factors;

    public FactorHolder(Set<AssessmentFactor> factors) {
        this.factors = initFactorMap(factors);
    }

    private Map<String, AssessmentFactor> initFactorMap(Set<AssessmentFactor> factors) {
        HashMap<String, AssessmentFactor> map = new HashMap<>();
        for (AssessmentFactor factor : factors) {
            // Factors sharing an id overwrite each other, so only the last one in the set's
            // iteration order is kept.
            map.put(factor.getId(), factor);
        }

        return map;
    }

    AssessmentFactor findFactor(String factorId) {
        // An unknown id fails with IllegalStateException instead of returning null.
        Preconditions.checkState(factors.containsKey(factorId));
        return factors.get(factorId);
    }
}
