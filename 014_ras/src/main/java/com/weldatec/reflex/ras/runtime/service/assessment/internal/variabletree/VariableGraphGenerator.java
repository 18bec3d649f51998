/*
 * Single-method contract that builds and returns a VariableTreeImpl.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

public interface VariableGraphGenerator {

	VariableTreeImpl generateGraph();

}
