/*
 * A structured, tagged node in the variable graph carrying a unique id and its translation, help
 * and sub texts.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;

import java.util.Set;

public interface Label extends StructuredObject, VariableGraphNode, TagAssignable {

	/**
	 * @return A unique id for the label.
	 */
	String getUniqueLabelId();
	@Override
	Set<Tag> getTags();
	String getTranslation();
	String getHelpText();
	String getSubText();
}
