/*
 * Describes a label by name, with translations keyed by string that are stored and returned as the
 * caller's map. The name serves as the default translation. The help and sub text lookups read the
 * translation entry for the given key and return null when none exists.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Map;

public class LabelDescriptor extends AbstractModelDescriptor implements TranslationSupport {

    private final Map<String, TranslationDescriptor> availableTranslations;

    public LabelDescriptor(final String name, final Map<String, TranslationDescriptor> availableTranslations) {
	super(name);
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

    /**
     * Both text lookups need a non-null translation map. A missing language yields null rather
     * than falling back to the label name.
     */
    public String getHelpText(final String language) {
	final TranslationDescriptor translation = availableTranslations.get(language);
	if (translation == null) {
	    return null;
	}
	return translation.getHelpText();
    }

    public String getSubText(final String language) {
	final TranslationDescriptor translation = availableTranslations.get(language);
	if (translation == null) {
	    return null;
	}
	return translation.getSubText();
    }

}
