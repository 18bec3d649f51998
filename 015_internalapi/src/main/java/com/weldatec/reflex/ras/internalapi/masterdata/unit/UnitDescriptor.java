/*
 * Describes a named unit with its per-language translations; the name serves as the default when a
 * language lacks a main translation.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.unit;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Map;

public class UnitDescriptor extends AbstractModelDescriptor implements TranslationSupport {

    private static final long serialVersionUID = 1L;

    private final Map<String, TranslationDescriptor> availableTranslations;

    public UnitDescriptor(String name, Map<String, TranslationDescriptor> availableTranslations) {
        super(name);
        this.availableTranslations = availableTranslations;
    }

    @Override
    public Map<String, TranslationDescriptor> getTranslations() {
        return availableTranslations;
    }

    @Override
    public String getDefaultTranslation() {
        return getName();
    }

    /**
     * Unlike getMainTranslation, this gives no fallback. It returns null when the language has no
     * entry, and also when that entry was built without help text.
     */
    public String getHelpText(String language) {
        TranslationDescriptor translation = availableTranslations.get(language);
        if (translation == null) {
            return null;
        }

        return translation.getHelpText();
    }

}
