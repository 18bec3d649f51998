/*
 * Defines the common JSON shape of a calculated element: id, type, optional caption, tags, scope
 * and a typed value supplied by each subclass. When reading, Jackson picks the concrete subclass
 * from the "type" property, mapping the five listed names to their classes. When writing, the type
 * field itself becomes that property. Tags are held in an insertion-ordered map whose value lists
 * are copied on entry.
 */
package com.weldatec.reflex.ras.rest.model.calculated;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeId;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;
import com.weldatec.reflex.ras.rest.model.ElementScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = As.PROPERTY, property = "type", visible = true)
@JsonSubTypes({ @Type(name = "number", value = CalculatedNumber.class), //
		@Type(name = "date", value = CalculatedDate.class), //
		@Type(name = "string", value = CalculatedString.class), //
		@Type(name = "singleselection", value = CalculatedSingleSelection.class), //
		@Type(name = "multiselection", value = CalculatedMultiSelection.class) })
public abstract class CalculatedElement<V> extends AbstractMetadataContainingModelObject {

	@JsonProperty("id")
	private final String id;

	// Marked as the type id, so serialisation writes this field's value as the "type" property
	// that selects the subclass when reading.
	@JsonProperty("type")
	@JsonTypeId
	private final CalculatedElementType type;

	@JsonInclude(Include.NON_NULL)
	@JsonProperty("caption")
	private String caption;

	@JsonPropertyDescription("The tags that have been applied to this calculated element.")
	@JsonProperty
	private final Map<String, List<String>> tags = new LinkedHashMap<>();

	@JsonPropertyDescription("The scope of this calculated element.")
	@JsonProperty("scope")
	private ElementScope scope;

	protected CalculatedElement(String id, CalculatedElementType type) {
		this.id = id;
		this.type = type;
	}

	public final String getId() {
		return id;
	}

	public final CalculatedElementType getType() {
		return type;
	}

	public final String getCaption() {
		return caption;
	}

	public final void setCaption(String caption) {
		this.caption = caption;
	}

	public final Map<String, List<String>> getTags() {
		// Returns a read-only view: the map cannot be changed through it, but it reflects later
		// setTags and addTag calls.
		return Collections.unmodifiableMap(tags);
	}

	public final void setTags(Map<String, List<String>> tags) {
		// Existing tags are always cleared first, so setTags(null) or an empty map leaves no tags.
		this.tags.clear();
		if (tags != null) {
			for (Entry<String, List<String>> tagEntry : tags.entrySet()) {
				addTag(tagEntry.getKey(), tagEntry.getValue());
			}
		}
	}

	public final void addTag(String tagName, List<String> tagValues) {
		// Copies the values so later changes to the caller's list do not reach this element; null
		// values become an empty list, and an existing tag of the same name is replaced.
		List<String> tagValuesCopy = new ArrayList<>();
		if (tagValues != null) {
			tagValuesCopy.addAll(tagValues);
		}
		this.tags.put(tagName, tagValuesCopy);
	}

	public abstract V getValue();

	@Override
	public final String toString() {
		return getId() + ":" + getType() + "=" + getValue();
	}

	public final ElementScope getScope() {
		return scope;
	}

	public final void setScope(ElementScope scope) {
		this.scope = scope;
	}
}
