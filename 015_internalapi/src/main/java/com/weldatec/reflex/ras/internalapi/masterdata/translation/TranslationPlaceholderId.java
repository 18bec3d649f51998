package com.weldatec.reflex.ras.internalapi.masterdata.translation;

/**
 * Each ID (symbol) must be associated to a string which represents
 * how the Id is referenced in messages for compilation.
 */
public interface TranslationPlaceholderId {
    /**
     * Must be unique per placeholder.
     */
    String getTranslationFileSyntax();
}
