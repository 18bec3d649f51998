/*
 * Declares the child-element operations shared by questionnaire containers; T is the type that the
 * add and remove methods return, which allows call chaining.
 */
package com.weldatec.reflex.ras.rest.model;

import java.util.List;

public interface QuestionnaireElementContainer<T> {

	boolean hasChildElements();

	List<QuestionnaireElement> getChildElements();

	<E extends QuestionnaireElement> E getChildElement(String elementId, Class<E> elementType);

	T addChildElement(QuestionnaireElement element);

	T addChildElements(List<QuestionnaireElement> elements);

	T removeChildElement(QuestionnaireElement element);

}
