/*
 * Describes a message by name plus its translations keyed by string. The translation map is kept
 * by reference and returned unchanged, and getDefaultTranslation always returns the message name.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Map;

public class MessageDescriptor extends AbstractModelDescriptor implements TranslationSupport {

    private static final long serialVersionUID = 1L;

    private final Map<String, TranslationDescriptor> availableTranslations;

    public MessageDescriptor(final String name, final Map<String, TranslationDescriptor> availableTranslations) {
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

}
