/*
 * Describes an assessment category by name, together with its translations keyed by string. The
 * map given to the constructor is stored and returned as the same reference, so a change made
 * through either reference shows in both. The default translation is always the category name
 * itself.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Map;

public class AssessmentCategoryDescriptor extends AbstractModelDescriptor implements
	TranslationSupport {

    private final Map<String, TranslationDescriptor> availableTranslations;

    public AssessmentCategoryDescriptor(final String assessmentCategoryName,
	    final Map<String, TranslationDescriptor> availableTranslations) {
	super(assessmentCategoryName);
	this.availableTranslations = availableTranslations;
    }

    @Override
    public Map<String, TranslationDescriptor> getTranslations() {
	return availableTranslations;
    }

    @Override
    public String getDefaultTranslation() {
	return this.getName();
    }

}
