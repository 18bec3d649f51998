/*
 * Turns the internal-API factor-search constraints into the public API constraints object through
 * a builder. A minimum or maximum bound is copied only when both the bound and its violation
 * message are present. A null input still yields a built object, just with no bounds set.
 */
package com.weldatec.reflex.ras.core.service.assessment.converter;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.AssessmentFactorSearchVariableConstraintsImpl;

import java.math.BigDecimal;
import java.util.Optional;

public class AssessmentFactorSearchVariableConstraintsConverter {

    /**
     * Private so the class is used only through its static method.
     */
    private AssessmentFactorSearchVariableConstraintsConverter() {

    }


    public static AssessmentFactorSearchVariableConstraints fromInternal(com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints internalConstraints) {
        AssessmentFactorSearchVariableConstraintsImpl.Builder builder = AssessmentFactorSearchVariableConstraintsImpl.create();

        if (internalConstraints != null) {
            Optional<BigDecimal> minNumberOfFactors = internalConstraints.getMinNumberOfFactors();
            Optional<String> minNumberOfFactorsViolationMessage = internalConstraints.getMinNumberOfFactorsViolationMessage();

            // A bound without its message is dropped: a minimum of 2 with no message leaves the
            // result with no minimum at all.
            if (minNumberOfFactors.isPresent() && minNumberOfFactorsViolationMessage.isPresent()) {
                builder.withMinNumberOfFactors(minNumberOfFactors.get(), minNumberOfFactorsViolationMessage.get());
            }

            Optional<BigDecimal> maxNumberOfFactors = internalConstraints.getMaxNumberOfFactors();
            Optional<String> maxNumberOfFactorsViolationMessage = internalConstraints.getMaxNumberOfFactorsViolationMessage();

            if (maxNumberOfFactors.isPresent() && maxNumberOfFactorsViolationMessage.isPresent()) {
                builder.withMaxNumberOfFactors(maxNumberOfFactors.get(), maxNumberOfFactorsViolationMessage.get());
            }
        }

        // Reached for null input too, so callers never receive null.
        return builder.build();
    }

}
