package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.annotations.VisibleForTesting;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.StringVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.StringVariableTemplate;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

/**
 * A text assessment variable with optional constraints.
 */
public class StringVariable extends AbstractAssessmentVariable implements StringVariableTemplate {

    /**
     * The constraints for this string variable.
     */
    private final StringVariableConstraints constraints;

    /**
     * The value of the string variable.
     */
    private final String value;

    private final boolean isCalculated;

    /**
     * Convenience constructor with no messages and a value that is not calculated.
     */
    @VisibleForTesting
    public StringVariable(AssessmentVariableId id, Scope scope, StringVariableConstraints constraints, String value) {
        this(id, scope, constraints, value, Collections.<Message>emptyList(), false);
    }

    /**
     * Creates a new StringVariable.
     * 
     * @param id
     *            The id of the string variable.
     * @param scope
     *            The scope of the assessment variable.
     * @param constraints
     *            the constraints for this string variable.
     * @param value
     *            The value of the string variable defined by this instance.
     * @param messages
     *            The messages to the string variable.
     */
    public StringVariable(AssessmentVariableId id, Scope scope, StringVariableConstraints constraints, String value, Collection<Message> messages,
            boolean isCalculated) {
        super(id, scope, messages);
        // Constraints are not checked for null here, unlike NumberVariable; pass NO_CONSTRAINTS
        // when there are none.
        this.constraints = constraints;
        // Null is allowed and makes getValue() empty.
        this.value = value;
        this.isCalculated = isCalculated;
    }

    public StringVariableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public StringVariableInstance createInstance(String value) {
        return AssessmentVariableInstanceFactory.createStringVariable(this.getVariableId(), this.getScope(), value);

    }

    @Override
    public Optional<String> getValue() {
        return Optional.ofNullable(value);
    }

    @Override
    public boolean isCalculated() {
        return isCalculated;
    }

}
