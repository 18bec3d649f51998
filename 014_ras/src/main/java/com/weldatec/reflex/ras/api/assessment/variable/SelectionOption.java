/*
 * A selectable option identified by id and optional label, which the base class holds. Each option
 * owns its own tag container, and tags are added to it either directly or through convenience
 * overloads.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

import java.util.Objects;

public class SelectionOption extends AbstractLabeledIdentifiable {

    private final TagContainerImpl tags = new TagContainerImpl();

    public SelectionOption(String id) {
        super(id);
    }

    public SelectionOption(String id, String label) {
        super(id, label);
    }

    public TagContainer getTags() {
        return tags;
    }

    public void addTag(Tag tag) {
        // Rejects a null tag here; the overloads always build a new tag, so they never pass null.
        tags.addTag(Objects.requireNonNull(tag, "Tag must not be null."));
    }

    public void addTag(String name, String value, boolean inherited) {
        tags.addTag(new TagImpl(name, value, inherited, null));
    }

    /**
     * Creates a tag that has no value; the container's tag-value queries skip such tags.
     */
    public void addTag(String name, boolean inherited) {
        tags.addTag(new TagImpl(name, null, inherited, null));
    }
}
