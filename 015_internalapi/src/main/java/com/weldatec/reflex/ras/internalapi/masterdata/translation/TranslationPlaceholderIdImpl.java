/*
 * Placeholder id built at runtime from its translation-file text, the counterpart to the fixed
 * enum ids. Two instances are equal and hash alike exactly when that text matches, so the text
 * must not be null. An enum id with the same text is still unequal, because of the instanceof
 * check.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.translation;

public class TranslationPlaceholderIdImpl implements TranslationPlaceholderId {

    private final String translationFileSyntax;

    public TranslationPlaceholderIdImpl(String translationFileSyntax) {
        this.translationFileSyntax = translationFileSyntax;
    }

    @Override
    public String getTranslationFileSyntax() {
        return translationFileSyntax;
    }

    @Override
    public String toString() {
        return "TranslationPlaceholderIdImpl{" +
                "translationFileSyntax='" + translationFileSyntax + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranslationPlaceholderIdImpl)) return false;

        TranslationPlaceholderIdImpl that = (TranslationPlaceholderIdImpl) o;

        return translationFileSyntax.equals(that.translationFileSyntax);
    }

    @Override
    public int hashCode() {
        return translationFileSyntax.hashCode();
    }
}
