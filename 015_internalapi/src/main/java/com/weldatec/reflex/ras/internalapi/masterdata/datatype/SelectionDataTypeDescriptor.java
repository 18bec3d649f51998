/*
 * Describes a selection type: a non-empty, ordered set of options plus a flag telling single from
 * multi selection. Options are copied into a LinkedHashSet, which keeps the caller's order and
 * drops later options whose id repeats an earlier one, since option equality looks only at the id.
 * Readers get unmodifiable views or id lists derived from that set, and equality compares class,
 * base, options and the flag. Each option carries an id, tags and per-language translations, and
 * falls back to its id as default text.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TagInstanceDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Supports single and multi selection.
 * <p>
 * Keeps an order for the selection options for display.
 */
public class SelectionDataTypeDescriptor extends AbstractSimpleDataTypeDescriptor {

    private final LinkedHashSet<SelectionOptionDescriptor> options;
    private final boolean singleSelection;

    public SelectionDataTypeDescriptor(String name, Collection<SelectionOptionDescriptor> options, boolean singleSelection) {
        super(name);
        // Null options throw NullPointerException with the type name in the message; because the
        // options are copied, later changes to the caller's collection are not seen.
        this.options = new LinkedHashSet<>(Objects.requireNonNull(options, "The collection of selection options must not be null. Selection type: " + name));
        // Runs after duplicates are collapsed, but a non-empty input cannot become empty, so only
        // an empty argument fails here.
        if (this.options.isEmpty()) {
            throw new IllegalArgumentException("The collection of selection options must not be empty. Selection type: " + name);
        }
        this.singleSelection = singleSelection;
    }

    public Collection<SelectionOptionDescriptor> getOptions() {
        return Collections.unmodifiableSet(options);
    }

    public Collection<String> getOptionsAsStrings() {
        // Builds a fresh list of ids in option order on every call.
        return Collections.unmodifiableList(options.stream().map(SelectionOptionDescriptor::getId).collect(Collectors.toList()));
    }

    public boolean hasOptionWithId(String optionId) {
        // Linear scan over a newly built id list, using an exact, case-sensitive match.
        return getOptionsAsStrings().contains(optionId);
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    public boolean isMultiSelection() {
        return !singleSelection;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((options == null) ? 0 : options.hashCode());
        result = prime * result + (singleSelection ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        final boolean result;
        if (obj == null || !obj.getClass().equals(this.getClass()) || !super.equals(obj)) {
            result = false;
        } else {
            SelectionDataTypeDescriptor other = (SelectionDataTypeDescriptor) obj;
            // Set equality ignores order, so the same options listed in a different order still
            // compare equal.
            result = this.getOptions().equals(other.getOptions()) && this.isSingleSelection() == other.isSingleSelection();
        }
        return result;
    }


    public static class SelectionOptionDescriptor implements TranslationSupport, Serializable {

        private final String id;
        private final Map<String, TranslationDescriptor> availableTranslations;
        private final Set<TagInstanceDescriptor> tags;

        public SelectionOptionDescriptor(String id, Set<TagInstanceDescriptor> tags, Map<String, TranslationDescriptor> availableTranslations) {
            this.id = id;
            this.tags = tags;
            this.availableTranslations = availableTranslations;
        }

        public String getId() {
            return id;
        }

        public Set<TagInstanceDescriptor> getTags() {
            return tags;
        }

        @Override
        public Map<String, TranslationDescriptor> getTranslations() {
            return availableTranslations;
        }

        @Override
        public String getDefaultTranslation() {
            return id;
        }

        /**
         * Only the id decides equality and hashCode; tags and translations are ignored, which is
         * what makes the options set collapse duplicate ids.
         */
        @Override
        public boolean equals(Object o) {
            final boolean result;
            if (this == o) {
                result = true;
            } else if (o == null || !getClass().equals(o.getClass())) {
                result = false;
            } else {
                SelectionOptionDescriptor other = (SelectionOptionDescriptor) o;
                result = Objects.equals(id, other.id);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return (id != null ? id.hashCode() : 0);
        }

        public String getHelpText(String language) {
            // Returns null when the language has no translation entry; otherwise passes through
            // whatever help text that entry holds.
            TranslationDescriptor translation = availableTranslations.get(language);
            if (translation == null) {
                return null;
            } else {
                return translation.getHelpText();
            }
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
