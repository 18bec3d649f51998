package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.NumberVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.NumberVariableTemplate;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Optional;

/**
 * A numeric assessment variable; its value may be absent.
 */
public class NumberVariable extends AbstractAssessmentVariable implements NumberVariableTemplate {

    /**
     * The type of number represented by this number variable.
     */
    private final NumberVariableType numberVariableType;

    /**
     * The constraints for this number variable.
     */
    private final NumberVariableConstraints constraints;

    /**
     * The value assigned to the number variable.
     */
    private final BigDecimal value;

    /**
     * True when the value is computed rather than entered.
     */
    private final boolean calculated;


    /**
     * Creates a new NumberVariable..
     *
     * @param variableId
     *            The id of the variable.
     * @param scope
     *            The scope of the variable.
     * @param numberVariableType
     *            The type information of the number variable.
     * @param constraints
     *            the constraints for this number variable.
     * @param value
     *            The value of the number variable.
     * @param messages
     *            The messages to the number variable.
     */
    public NumberVariable(AssessmentVariableId variableId, Scope scope, NumberVariableType numberVariableType,
            NumberVariableConstraints constraints, BigDecimal value, Collection<Message> messages, boolean calculated) {
        super(variableId, scope, messages);
        // Type and constraints are mandatory; use NumberVariableConstraints.NO_CONSTRAINTS when
        // there are none.
        this.numberVariableType = Preconditions.checkNotNull(numberVariableType, "The argument 'numberVariableType' must not be null.");
        this.constraints = Preconditions.checkNotNull(constraints, "The argument 'constraints' nust not be null.");
        // Null is allowed and makes getValue() empty.
        this.value = value;
        this.calculated = calculated;
    }

    @Override
    public NumberVariableType getNumberVariableType() {
        return numberVariableType;
    }

    public NumberVariableConstraints getConstraints() {
        return constraints;
    }


    /**
     * Builds an instance carrying this variable's id and scope with the given value.
     */
    @Override
    public NumberVariableInstance createInstance(BigDecimal value) {
        return AssessmentVariableInstanceFactory.createNumberVariable(this.getVariableId(), this.getScope(), value);
    }

    @Override
    public boolean isCalculated() {
        return this.calculated;
    }

    @Override
    public Optional<BigDecimal> getValue() {
        return Optional.ofNullable(value);
    }
}
