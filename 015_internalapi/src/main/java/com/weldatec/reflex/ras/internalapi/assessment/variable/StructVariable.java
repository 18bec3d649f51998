package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;

import java.util.Map;

/**
 * Variable that contains a struct/Object of 0..n nested variables.
 * 
 */
public interface StructVariable extends Variable<Map<String, Variable<?>>>, VariableGraphContext {

}
