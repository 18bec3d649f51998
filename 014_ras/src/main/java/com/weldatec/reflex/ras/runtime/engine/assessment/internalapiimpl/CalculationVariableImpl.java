package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Arrays;
import java.util.Map;

/**
 * Class representing a single {@link Variable} used in a calculation rule.
 *
 */
public class CalculationVariableImpl implements CalculationVariable {

    /**
     * The main variable is the root; the target variable is the one reached by following the
     * member path from it, or the root itself when there is no path.
     */
    private final Variable<?> mainVariable;
    private final String memberContext;
    private final Variable<?> targetVariable;

    /**
     * Initializes a new instance of {@link CalculationVariableImpl}.
     *
     * @param mainVariable
     *            The main {@link Variable} representing the {@link CalculationVariable}.
     * @param memberContext
     *            The name of the member to which this {@link CalculationVariable} refers. This may be used on
     *            {@link StructVariable}s if the {@link CalculationVariable} represents a member of the
     *            {@link StructVariable} represented by the {@link #mainVariable}.
     */
    public CalculationVariableImpl(Variable<?> mainVariable, String... memberContext) {
        this.mainVariable = mainVariable;
        // A null or empty member array gives a null memberContext rather than an empty string.
        this.memberContext = createMemberContextString(memberContext);
        // Resolution happens once at construction, so later changes to the struct's members are
        // not reflected in the target.
        this.targetVariable = extractTargetVariable(mainVariable, memberContext);
    }

    /**
     * Extracts the target variable from the {@link StructVariable}.
     *
     * @param mainVariable
     *            The {@link StructVariable} to extract the target {@link Variable} from.
     * @param memberContext
     *            The name of the member referencing to the target {@link Variable}.
     * @return Configured target variable.
     */
    private Variable<?> extractTargetVariable(Variable<?> mainVariable, String... memberContext) {
        // Walks the path one member at a time; for example main "a" with members "b","c" resolves
        // a's member "b", then that variable's member "c".
        Variable<?> memberVariable = mainVariable;
        if (memberContext != null) {
            for (String member : memberContext) {
                // Extract the nested variable
                Preconditions.checkState(memberVariable instanceof StructVariable,
                        "Member '%s' is unknown: '%s' is not a struct variable", member, memberVariable);
                Map<?, ?> memberVariableMap = (Map<?, ?>) ((StructVariable) memberVariable).getValue();
                // A member missing from the map yields null, and the next step then fails the
                // struct check; on the last step the target simply becomes null.
                memberVariable = (Variable<?>) memberVariableMap.get(member);
            }
        }
        return memberVariable;
    }

    /**
     * Joins the memberContext array into a dot-separated string.
     *
     * @param memberContext
     *            Array of member context to be transformed into a string.
     * @return String representing the member context, or null if there is none.
     */
    private String createMemberContextString(String... memberContext) {
        String memberContextString;
        if ((memberContext != null) && (memberContext.length != 0)) {
            // For example members "b","c" join to "b.c".
            memberContextString = Joiner.on(".").join(Arrays.asList(memberContext));
        } else {
            memberContextString = null;
        }
        return memberContextString;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable#getTargetVariable()
     */
    public Variable<?> getTargetVariable() {
        return this.targetVariable;
    }

    /*
     * (non-Javadoc)
     * @see com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable#getMainVariable()
     */
    public Variable<?> getMainVariable() {
        return this.mainVariable;
    }

    /*
     * (non-Javadoc)
     * @see com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable#getMemberContext()
     */
    public String getMemberContext() {
        return this.memberContext;
    }

}
