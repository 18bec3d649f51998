package com.weldatec.reflex.ras.runtime.api.questionnaire;

import com.weldatec.reflex.ras.runtime.api.common.Identifier;

import java.util.List;

/**
 * The super class of all questionnaire nodes without a variable to be answered by the user. This kind of question nodes
 * represent only some structuring in the questionnaire although they have a unique id and a number.
 * @param <I> the type of id.
 */
public abstract class StructuringQuestionnaireNode<I extends Identifier> extends QuestionnaireNode<I> {

	/**
	 * This type adds no state. It only marks nodes that have no answerable variable.
	 */
	protected StructuringQuestionnaireNode(I id, String number, String token, List<QuestionnaireNode<?>> nodes) {
		super(id, number, token, nodes);
	}
	
}
