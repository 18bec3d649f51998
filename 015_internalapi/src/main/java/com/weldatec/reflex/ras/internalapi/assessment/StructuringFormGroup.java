package com.weldatec.reflex.ras.internalapi.assessment;

import java.util.Set;

/**
 * A group of variables in a form.
 */
public interface StructuringFormGroup extends StructuredObject, TagAssignable {

	/**
	 * Per TagAssignable, the returned set also includes inherited tags.
	 */
	@Override
	Set<Tag> getTags();

	String getTranslation();

	String getHelpText();

	String getSubText();

}
