package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;

/**
 * Parameters for calculating a DynamicVariable. The name may refer to a different variable than
 * the one this request is attached to, for example inside a list, and the parent context and
 * prefix place nested variables that have no ancestor carrying context.
 */
public interface VariableCalculationRequest extends TagAssignable {
    
    /**
     * @return The scope/session that the variable should be calculated from.
     */
    AssessmentVariableContext getScope();
    
    /**
     * <p>
     * The {@link DynamicVariable} may differ from the variable this param is
     * attached to, eg for <b>ListVariables</b>.<br>
     * </p>
     * <p>
     * For <b>Factor</b> - specific variables it is not necessary to return the
     * calculated <b>whole Factor</b>: the calculator has built-in rules for
     * this.<br>
     * This is necessary during create/update answers to prevent dependencies
     * from nested Factors of one child to another when filling the right
     * context.
     * </p>
     * 
     * @return the variable name
     */
    @Override
    String getName();

    /**
     * The parent context (e.g. Factor or List).
     * @return Parent Context
     */
    VariableGraphContext getParentContext();

    /**
     * The parent node.
     */
    VariableGraphNode getParentNode();

    /**
     * @return The prefix of the parent, if available. This assists especially nested variables
     *         that don't have any context-conveying ancestor.
     */
    String getParentPrefix();
    
    /**
     * When true, the variable is asked as a question even in cases where it could otherwise be
     * calculated or skipped.
     */
    boolean isForceQuestion();

    /**
     * If this <b>external</b> Param is true the variable will be returned.<br>
     * <br>
     */
    boolean isReturnVariable();
    
    /**
     * Whether the calculated variable may hold null. This mirrors Variable.isOptional, where
     * setting null fails unless the variable is optional.
     */
    boolean isOptional();

}
