/*
 * An immutable knowledge-base version with its qualified name, info text, creation date and
 * creator as strings, a list of links, and the unrecognized JSON fields kept by the superclass.
 * withLinks returns a copy that keeps every other field and the raw map, and hasLinks reports
 * whether any link is present. equals, hashCode and toString cover all fields, including the raw
 * map.
 */
package com.weldatec.reflex.cep.model.assessment.kb;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.RawFieldsContainer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A knowledge base version.
 *
 */
@SuppressWarnings("FinalClass")
public final class Version extends RawFieldsContainer<Version> {
	/**
	 * A shared all-null instance on which hasLinks returns false.
	 */
	public static final Version EMPTY = new Version(
			null,
			null,
			null,
			null,
			null,
			null);

	@JsonPropertyDescription("Qualified version name of the knowledge base")
	public final String version;
	public final String infoText;
	/**
	 * The date is kept as the string taken from JSON, and no parsing happens here.
	 */
	public final String creationDate;
	public final String creator;
	public final List<Link> links;

	public Version withLinks(List<Link> links) {
		return new Version(
				version,
				infoText,
				creationDate,
				creator,
				links,
				raw);
	}

	public Version(
			@JsonProperty("version") String version,
			@JsonProperty("infoText") String infoText,
			@JsonProperty("creationDate") String creationDate,
			@JsonProperty("creator") String creator,
			@JsonProperty("links") List<Link> links,
			@JsonProperty("__raw") Map<String, Object> unrecognizedFieldsMap) {
		super(unrecognizedFieldsMap);
		this.version = version;
		this.infoText = infoText;
		this.creationDate = creationDate;
		this.creator = creator;
		this.links = links;
	}

	public boolean hasLinks() {
		// A null list and an empty list are treated alike, so callers can test for links without a
		// separate null check.
		return links != null && !links.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Version version1 = (Version) o;
		return Objects.equals(version, version1.version) &&
				Objects.equals(infoText, version1.infoText) &&
				Objects.equals(creationDate, version1.creationDate) &&
				Objects.equals(creator, version1.creator) &&
				Objects.equals(links, version1.links) &&
				Objects.equals(raw, version1.raw);
	}

	@Override
	public int hashCode() {
		return Objects.hash(version, infoText, creationDate, creator, links, raw);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("version", version)
				.add("infoText", infoText)
				.add("creationDate", creationDate)
				.add("creator", creator)
				.add("links", links)
				.add("raw", raw)
				.toString();
	}
}
