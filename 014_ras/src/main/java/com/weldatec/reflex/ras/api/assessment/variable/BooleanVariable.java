package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.BooleanAssessmentVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.BooleanVariableTemplate;

import java.util.Collection;
import java.util.Optional;

/**
 * A Boolean variable offered as two selection options whose labels can be replaced; a null value
 * means not yet answered.
 */
public class BooleanVariable extends AbstractAssessmentVariable implements BooleanVariableTemplate {

    /**
     * The option id and default label are both "true"; only the label can be overridden.
     */
    private final SelectionOption trueOption = new SelectionOption("true", "true");
    private final SelectionOption falseOption = new SelectionOption("false", "false");
    private final Boolean value;
    private final boolean calculated;

    /**
     * Constructs a new BooleanVariable instance.
     *
     * @param id
     *            The unique id of the boolean variable. Must not be {@code null}.
     * @param scope
     *            The scope to which the boolean variable is attached. Must not be {@code null}.
     * @param value
     *            The initial boolean value. Nullable.
     * @param messages
     *            A collection of messages that are attached to this variable. Must not be {@code null}.
     * @param trueLabel
     *            The label for {@code true} selection. Nullable.
     * @param falseLabel
     *            The label of the {@code false} selection. Nullable.
     * @param calculated
     *            Whether or not the variable is calculated by a rule. If this is set to {@code true} it can not be edited by the user.
     */
    public BooleanVariable(final AssessmentVariableId id, final Scope scope, final Boolean value, final Collection<Message> messages, final String trueLabel,
            final String falseLabel, final boolean calculated) {
        super(id, scope, messages);

        // A null label keeps the default "true" label instead of clearing it.
        if (trueLabel != null) {
            trueOption.setLabel(trueLabel);
        }

        // A null label keeps the default "false" label.
        if (falseLabel != null) {
            falseOption.setLabel(falseLabel);
        }

        // Null is kept and shows up as an empty Optional, so isValueSet returns false.
        this.value = value;
        this.calculated = calculated;
    }

    @Override
    public BooleanAssessmentVariableInstance createInstance(final boolean value) {
        return AssessmentVariableInstanceFactory.createBooleanVariable(getVariableId(), getScope(), value);
    }

    public SelectionOption getTrueOption() {
        return trueOption;
    }

    public SelectionOption getFalseOption() {
        return falseOption;
    }

    @Override
    public boolean isCalculated() {
        return calculated;
    }

    @Override
    public Optional<Boolean> getValue() {
        return Optional.ofNullable(value);
    }
}
