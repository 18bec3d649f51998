/*
 * Turns an internal variable into its matching flex rule API wrapper, chosen by the runtime type
 * of the internal object. The list and struct wrappers here call it for their elements and
 * prototype, so nested values are wrapped one level at a time as they are read.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;

public class InternalVariableMapper {
    /**
     * Null maps to null. The checks run in a fixed order and the first match wins: an object
     * implementing both ListVariable and StringVariable, for example, becomes a ListVariableImpl.
     * Each call creates a new wrapper, so two calls on the same internal variable give two
     * distinct objects.
     */
    public static Variable<?> createFromInternal(com.weldatec.reflex.ras.internalapi.assessment.variable.Variable internalVariable) {
        if (internalVariable == null) {
            return null;
        }
        if (internalVariable instanceof AssessmentFactorSearchVariable) {
            return new AssessmentFactorSearchVariableImpl((AssessmentFactorSearchVariable) internalVariable);
        }

        if (internalVariable instanceof ListVariable) {
            return new ListVariableImpl((ListVariable) internalVariable);
        }

        if (internalVariable instanceof DateVariable) {
            return new DateVariableImpl((DateVariable) internalVariable);
        }

        if (internalVariable instanceof StringVariable) {
            return new StringVariableImpl((StringVariable) internalVariable);
        }

        if (internalVariable instanceof BooleanVariable) {
            return new BooleanVariableImpl((BooleanVariable) internalVariable);
        }

        if (internalVariable instanceof StructVariable) {
            return new StructVariableImpl((StructVariable) internalVariable);
        }

        if (internalVariable instanceof NumberVariable) {
            return new NumberVariableImpl((NumberVariable) internalVariable);
        }

        if (internalVariable instanceof SingleSelectionVariable) {
            return new SingleSelectionVariableImpl((SingleSelectionVariable) internalVariable);
        }

        if (internalVariable instanceof MultipleSelectionVariable) {
            return new MultipleSelectionVariableImpl((MultipleSelectionVariable) internalVariable);
        }

        // Any internal variable type not checked above is rejected here. A new variable type needs
        // its own branch before this line.
        throw new IllegalArgumentException("Can not create flex rule api object of class " + internalVariable.getClass().toString());
    }

}
