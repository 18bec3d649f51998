package com.weldatec.reflex.ras.internalapi.masterdata.translation;

/**
 * This interface describes mapping of ID to Value
 * that may be referenced in generating Help-Texts or Error messages.
 * Each Value may be used in several Translation Messages.
 * Each ID may be assigned to different values depending on context.
 */
public interface TranslationPlaceholder {
    /**
     * May return the same id with different values depending on context.
     */
    TranslationPlaceholderId getTranslationPlaceholderId();
    String getTranslationPlaceholderValue();
}
