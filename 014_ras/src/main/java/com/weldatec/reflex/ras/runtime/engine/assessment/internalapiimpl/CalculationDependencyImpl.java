/*
 * Records one edge from a calculated variable to a calculation variable it depends on, as a final
 * pair compared by value.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

/**
 * Class representing the dependency of a calculated {@link Variable} on a single {@link CalculationVariable}.
 *
 */
public class CalculationDependencyImpl implements CalculationDependency {

    /**
     * Neither field is checked for null; the constructor stores both as given and equals, hashCode
     * and toString accept nulls.
     */
    private final Variable<?> calculatedVariable;
    private final CalculationVariable calculationVariable;

    /**
     * Initializes a new instance of {@link CalculationDependencyImpl}.
     *
     * @param calculatedVariable
     *            The calculated {@link Variable}.
     * @param calculationVariable
     *            The {@link CalculationVariable}.
     */
    public CalculationDependencyImpl(Variable<?> calculatedVariable, CalculationVariable calculationVariable) {
        this.calculatedVariable = calculatedVariable;
        this.calculationVariable = calculationVariable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.context.CalculationDependency#getCalculatedVariable()
     */
    public Variable<?> getCalculatedVariable() {
        return this.calculatedVariable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.context.CalculationDependency#getCalculationVariable()
     */
    public CalculationVariable getCalculationVariable() {
        return this.calculationVariable;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CalculationDependencyImpl other = (CalculationDependencyImpl) obj;
        // Guava's Objects.equal treats two nulls as equal, so two dependencies with the same null
        // fields compare equal.
        return Objects.equal(this.calculatedVariable, other.calculatedVariable)
                && Objects.equal(this.calculationVariable, other.calculationVariable);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines both fields in order, as Arrays.hashCode does, so equal pairs always hash alike
        // while swapping the two values usually changes the hash.
        return Objects.hashCode(this.calculatedVariable, this.calculationVariable);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the simple class name followed by both fields in braces, each rendered by its own
        // toString.
        return MoreObjects.toStringHelper(this).add("calculatedVariable", this.calculatedVariable)
                .add("calculationVariable", this.calculationVariable).toString();
    }

}
