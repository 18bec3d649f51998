/*
 * Adapts a masterdata cover descriptor to the public cover type API. Its identifier and risk type
 * come from the descriptor, and its names come from a language-to-name map supplied by the caller.
 * The default name is looked up in that map by the default language, so it is null when the map
 * has no entry for that language.
 */
package com.weldatec.reflex.ras.runtime.service.product.internal;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.weldatec.reflex.ras.api.product.CoverType;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;

import java.util.Collections;
import java.util.Map;

/**
 * Simple entity wrapping insurance covers from the masterdata
 */
final class MasterdataBasedCover implements CoverType {

    private final InsuranceCoverDescriptor coverDescriptor;
    private final Language defaultLanguage;
    /**
     * One row of the product's translation table, keyed by language. It is stored by reference as
     * given, not copied.
     */
    private final Map<Language, String> nameTranslations;

    MasterdataBasedCover(InsuranceCoverDescriptor coverDescriptor, Language defaultLanguage,
            Map<Language, String> nameTranslations) {
        this.coverDescriptor = coverDescriptor;
        this.defaultLanguage = defaultLanguage;
        this.nameTranslations = nameTranslations;
    }

    @Override
    public String getCoverTypeId() {
        return coverDescriptor.getName();
    }

    @Override
    public String getTypeOfRiskCovered() {
        return coverDescriptor.getTypeOfRiskCovered().getName();
    }

    @Override
    public String getDefaultName() {
        return nameTranslations.get(defaultLanguage);
    }

    @Override
    public Map<Language, String> getNameTranslations() {
        // Callers get a read-only view, so they cannot change the stored map through it, but later
        // changes made through the original reference still show through.
        return Collections.unmodifiableMap(nameTranslations);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MasterdataBasedCover other = (MasterdataBasedCover) obj;
        // Equality and the hash code below both use all three fields, so two covers wrapping the
        // same descriptor but holding different translations are not equal.
        return Objects.equal(coverDescriptor, other.coverDescriptor)
                && Objects.equal(defaultLanguage, other.defaultLanguage)
                && Objects.equal(nameTranslations, other.nameTranslations);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(coverDescriptor, defaultLanguage, nameTranslations);
    }
    
    @Override
    public String toString() {
        // Only the cover identifier is printed, which keeps log output short.
        return MoreObjects.toStringHelper(this).add("id", coverDescriptor.getName()).toString();
    }
}
