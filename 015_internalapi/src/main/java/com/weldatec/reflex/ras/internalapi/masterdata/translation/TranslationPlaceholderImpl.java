/*
 * Pairs a placeholder id with the value that replaces it in a message. Equality requires both id
 * and value to match, and the id's own equals decides whether ids match: enum ids by identity,
 * TranslationPlaceholderIdImpl by its text. Neither part may be null, since equals and hashCode
 * dereference both.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.translation;

public class TranslationPlaceholderImpl implements TranslationPlaceholder {
    /**
     * Not final, yet nothing here reassigns them after construction.
     */
    private TranslationPlaceholderId translationPlaceholderId;
    private String translationPlaceholderValue;

    public TranslationPlaceholderImpl(TranslationPlaceholderId translationPlaceholderId,
                                      String translationPlaceholderValue) {
        this.translationPlaceholderId = translationPlaceholderId;
        this.translationPlaceholderValue = translationPlaceholderValue;
    }

    @Override
    public TranslationPlaceholderId getTranslationPlaceholderId() {
        return translationPlaceholderId;
    }

    @Override
    public String getTranslationPlaceholderValue() {
        return translationPlaceholderValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranslationPlaceholderImpl)) return false;

        TranslationPlaceholderImpl that = (TranslationPlaceholderImpl) o;

        if (!translationPlaceholderId.equals(that.translationPlaceholderId)) return false;
        return translationPlaceholderValue.equals(that.translationPlaceholderValue);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 * idHash + valueHash, covering the same two parts that
        // equals compares.
        int result = translationPlaceholderId.hashCode();
        result = 31 * result + translationPlaceholderValue.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TranslationPlaceholderImpl{" +
                "translationPlaceholderId=" + translationPlaceholderId +
                ", translationPlaceholderValue='" + translationPlaceholderValue + '\'' +
                '}';
    }
}
