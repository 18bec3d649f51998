package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import java.util.List;

/**
 * Node of a {@link VariableTreeImpl}.
 *
 */
public interface Node {

	String getName();

	/** For variable nodes variableId, for factor nodes name of the factor **/
	String getScopedId();

	List<Node> getChildNodes();

	String getToken();

}
