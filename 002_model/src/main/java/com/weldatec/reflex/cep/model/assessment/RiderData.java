/*
 * An immutable rider value that holds a free-form attribute map and the unrecognized JSON fields
 * kept by its superclass. withAttributes builds a new instance, and equality compares both maps.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.Map;
import java.util.Objects;

/**
 * A product rider, described by a map of attributes.
 */
@SuppressWarnings("FinalClass")
public class RiderData extends RawFieldsContainer<RiderData> {
	@JsonPropertyDescription
	public final Map<String, Object> attributes;

	protected RiderData(
			@JsonProperty("attributes") Map<String, Object> attributes,
			@JsonProperty("__raw") Map<String, Object> unrecognizedFields) {
		super(unrecognizedFields);
		this.attributes = attributes;
	}

	/**
	 * Returns a new rider with the given attributes and this rider's unrecognized-field map, and
	 * leaves this instance unchanged.
	 */
	public RiderData withAttributes(Map<String, Object> attributes) {
		return new RiderData(
				attributes,
				raw);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing exact classes means an instance of a subclass never equals a plain RiderData,
		// even when both maps are equal.
		if (o == null || getClass() != o.getClass()) return false;
		RiderData that = (RiderData) o;
		return Objects.equals(attributes, that.attributes) &&
				Objects.equals(raw, that.raw);
	}

	@Override
	public int hashCode() {
		return Objects.hash(attributes, raw);
	}

	public static final RiderData EMPTY = new RiderData(
			null,
			null);
}
