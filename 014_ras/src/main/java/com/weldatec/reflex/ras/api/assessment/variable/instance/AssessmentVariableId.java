package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.Arrays;

/**
 * Represents an assessment variable value identifier.
 */
public class AssessmentVariableId {

    private final String variableId;

    /**
     * Creates a new assessment variable id.
     *
     * @param variableId Identifier of the variable.
     */
    public AssessmentVariableId(String variableId) {

        this.variableId = variableId;
    }

    /**
     * Returns the identifier of the assessment variable.
     */
    public String getVariableId() {

        return variableId;
    }

    /**
     * Returns the simplified identifier of the assessment variable. In other words: Only the lower most variable id is
     * returned, e.g. <code>MyStructVariable.NestedStructVariable.SomeSimpleVariableId</code> would be reduced to
     * <code>SomeSimpleVariableId</code>.
     */
    public String getSimpleVariableId() {

        // Ids without a dot are returned as they are, which avoids splitting.
        if (variableId.contains(".")) {
            // The dot is escaped because split takes a regular expression; an unescaped dot would
            // match every character.
            Iterable<String> parts = Arrays.asList(variableId.split("\\."));
            // For "A.B.C" this yields "C". An id ending in a dot yields the part before it, since
            // split drops trailing empty strings.
            return Iterables.getLast(parts);
        }

        return variableId;
    }

    @Override
    public int hashCode() {

        return Objects.hashCode(variableId);
    }

    @Override
    public boolean equals(Object obj) {

        // Exact class comparison keeps equals symmetric if subclasses are added.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AssessmentVariableId other = (AssessmentVariableId) obj;
        // Identity depends only on variableId, matching hashCode; a null id equals another null
        // id.
        return Objects.equal(this.variableId, other.variableId);
    }

    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this).add("id", variableId).toString();
    }
}
