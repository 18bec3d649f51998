/*
 * Stores tags in an insertion-ordered multimap keyed by tag name. Queries return read-only views
 * or read-only copies of what is stored. Value queries look only at tags that carry a value.
 * getUniqueTagValue builds on getTagValues and throws unless exactly one distinct value remains.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public class TagContainerImpl implements TagContainer {

    /**
     * LinkedHashMultimap keeps insertion order per key and stores each equal name-tag pair once,
     * so adding an equal tag twice has no effect.
     */
    private final Multimap<String, Tag> tags = LinkedHashMultimap.create();

    @Override
    public boolean containsTag(String name) {
        return tags.containsKey(name);
    }

    @Override
    public Collection<Tag> getTags(String name) {
        return Collections.unmodifiableCollection(tags.get(name));
    }

    @Override
    public Collection<Tag> getAllTags() {
        return Collections.unmodifiableCollection(tags.values());
    }

    public void addTag(Tag tag) {
        // The tag is filed under its own name. Because the container only offers read-only views,
        // this method is the sole way to add tags.
        tags.put(tag.getName(), tag);
    }

    @Override
    public Set<String> getTagValues(String name) {
        // Tags with no value are skipped and duplicates collapse. Example: values "a", "a" and one
        // absent value give {"a"}; an unknown name gives an empty set.
        return Collections.unmodifiableSet(tags.get(name).stream()
                .map(Tag::getValue)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet()));
    }

    @Override
    public String getUniqueTagValue(String name) {
        // Example: {} throws, {"a","b"} throws with both values listed, and {"a"} returns "a".
        Set<String> values = getTagValues(name);
        if (values.isEmpty()) {
            throw new IllegalStateException(String.format("Tag with name '%s' does not carry any value but the client expects exactly one unique value. Please adapt the KnowledgeBase.", name));
        }

        if (values.size() > 1) {
            throw new IllegalStateException(String.format("Tag with name '%s' has multiple, conflicting values: '%s' but the client expects one unique value. Please adapt the KnowledgeBase.", name, Joiner.on("', '").join(values)));
        }

        return values.iterator().next();
    }

    @Override
    public boolean containsDirectlyAssignedTag(String name) {
        // Returns true as soon as any tag under the name is not inherited, and false for an
        // unknown name.
        for (Tag tag : getTags(name)) {
            if (!tag.isInherited()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<String> getTagNames() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(this).add("tags", tags).toString();
    }
}
