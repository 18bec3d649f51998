/*
 * Mixin for descriptors that carry per-language translations: implementers supply the
 * language-keyed map and a default, and getMainTranslation picks between them.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.translation;

import java.util.Map;

public interface TranslationSupport {

    Map<String, TranslationDescriptor> getTranslations();

    String getDefaultTranslation();

    default String getMainTranslation(String language) {
        TranslationDescriptor descriptor = getTranslations().get(language);
        // Falls back when the language has no entry or its main text is null.
        if ((descriptor == null) || (descriptor.getMainTranslation() == null)) {
            return getDefaultTranslation();
        }
        return descriptor.getMainTranslation();
    }
}
