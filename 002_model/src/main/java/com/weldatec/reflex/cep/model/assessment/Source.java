/*
 * An immutable record of who supplied a block of provided data: a required id, an optional type, a
 * free-form meta map and a callback URL, plus the unrecognized JSON fields kept by the superclass.
 * Each with-method copies every other field, including the raw map, into a new instance. equals
 * and hashCode cover all five values, while toString leaves out the raw map and any null field.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.Objects;

/**
 * The source that provided data for the risk assessment. Sources label who provided the data of
 * the individual blocks of {@link ProvidedData}, and may carry a type, meta data and a callback URL.
 */
@SuppressWarnings("FinalClass")
public final class Source extends RawFieldsContainer<Source> {
	@JsonPropertyDescription(
			"The ID of the source. This ID should be unique for all blocks of provided data " +
			"contained in a risk assessment.")
	public final String id;

	@JsonPropertyDescription(
			"The type of the source. This type should specify the general type of " +
			"entity (role, system, ...) that provided the data.")
	public final String type;

	public final Map<String, Object> meta;
	/**
	 * This value is read from the JSON property named url rather than callbackUrl, so renaming
	 * that constructor annotation changes the accepted input.
	 */
	public final String callbackUrl;

	/**
	 * The id property is marked required for Jackson, but EMPTY below is built with a null id, so
	 * code must not assume that id is set.
	 */
	public Source(
			@JsonProperty(value = "id", required = true) String id,
			@JsonProperty("type") String type,
			@JsonProperty("meta") Map<String, Object> meta,
			@JsonProperty("url") String callbackUrl,
			@JsonProperty("__raw") Map<String, Object> raw) {
		super(raw);
		this.id = id;
		this.type = type;
		this.meta = meta;
		this.callbackUrl = callbackUrl;
	}

	/**
	 * A shared instance with every field null, from which the with-methods derive filled values.
	 */
	public static final Source EMPTY = new Source(
			null,
			null,
			null,
			null,
			null);

	public Source withId(String id) {
		return new Source(
				id,
				type,
				meta,
				callbackUrl,
				raw);
	}

	public Source withCallbackUrl(String callbackUrl) {
		return new Source(
				id,
				type,
				meta,
				callbackUrl,
				raw);
	}

	public Source withType(String type) {
		return new Source(
				id,
				type,
				meta,
				callbackUrl,
				raw);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Source source = (Source) o;
		return Objects.equals(id, source.id) &&
				Objects.equals(type, source.type) &&
				Objects.equals(meta, source.meta) &&
				Objects.equals(callbackUrl, source.callbackUrl) &&
				Objects.equals(raw, source.raw);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, type, meta, callbackUrl, raw);
	}

	@Override
	public String toString() {
		// Because omitNullValues drops null fields, printing EMPTY shows only the class name with
		// empty braces.
		return MoreObjects.toStringHelper(this).omitNullValues()
				.add("id", id)
				.add("type", type)
				.add("meta", meta)
				.add("callbackUrl", callbackUrl)
				.toString();
	}
}
