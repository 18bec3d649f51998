package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.weldatec.reflex.ras.api.assessment.Scope;

import java.math.BigDecimal;

/**
 * An {@link AssessmentVariableInstance} for number variables containing a unit.
 */
public class NumberWithUnitVariableInstance extends AbstractAssessmentVariableInstance<BigDecimal> {

    private final String unit;

    NumberWithUnitVariableInstance(AssessmentVariableId assessmentVariableId,
                                   Scope scope,
                                   BigDecimal value,
                                   String unit) {

        super(assessmentVariableId, scope, value);
        // The unit may be null, which the factory allows.
        this.unit = unit;
    }

    /**
     * Returns the unit associated with this variable.
     */
    public String getUnit() {

        return unit;
    }

    @Override
    public String getDataTypeName() {

        // Reports the same name as a plain number; getUnit gives the extra detail.
        return "Number";
    }

    @Override
    public boolean hasValue() {

        // The unit does not decide whether a value is set; a missing unit is a validation error.
        return super.hasValue();
    }
}
