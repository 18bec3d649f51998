/*
 * Lets a type hand out the placeholders that its translation messages may reference.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.translation;

public interface ProvidesTranslationPlaceholders {
    TranslationPlaceholder[] getTranslationPlaceholders();
}
