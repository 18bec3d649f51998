/*
 * Describes a named result type. The constructor indexes the given result attribute descriptors by
 * name into a private map, and lookups go through that map either as a read-only view or by a
 * single name. Translations come from the map passed in; through TranslationSupport, the type's
 * name is used when a language has no main translation. Equality and hash combine the superclass's
 * values with the attribute map and leave translations out.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.rating;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ResultTypeDescriptor extends AbstractModelDescriptor implements TranslationSupport {

    private final Map<String, ResultAttributeDescriptor> possibleResultAttributes = new HashMap<>();
    private final Map<String, TranslationDescriptor> availableTranslations;

    public ResultTypeDescriptor(String resultTypeName, Collection<ResultAttributeDescriptor> resultAttributes, Map<String,
            TranslationDescriptor> availableTranslations) {
        super(resultTypeName);
        this.availableTranslations = availableTranslations;
        // Keyed by attribute name, so if two descriptors share a name, the one later in the
        // collection replaces the earlier one.
        for (ResultAttributeDescriptor descriptor : resultAttributes) {
            possibleResultAttributes.put(descriptor.getName(), descriptor);
        }
    }

    public Map<String, ResultAttributeDescriptor> getPossibleResultAttributes() {
        // Read-only view over the live map: callers cannot add attributes, yet they see the same
        // entries.
        return Collections.unmodifiableMap(possibleResultAttributes);
    }

    public ResultAttributeDescriptor getPossibleResultAttribute(String name) {
        // Returns null when no attribute has this name.
        return possibleResultAttributes.get(name);
    }

    @Override
    public Map<String, TranslationDescriptor> getTranslations() {
        return availableTranslations;
    }

    @Override
    public String getDefaultTranslation() {
        return getName();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), possibleResultAttributes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        ResultTypeDescriptor other = (ResultTypeDescriptor) obj;
        return super.equals(other) && Objects.equals(possibleResultAttributes, other.possibleResultAttributes);
    }
}
