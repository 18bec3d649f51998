/*
 * An immutable knowledge-base record with an id, a name, a cedent id and cedent name, a map of
 * versions keyed by qualified version name, and the unrecognized JSON fields kept by the
 * superclass. Jackson builds it through the annotated constructor. withVersions and
 * withKnowledgeBaseId return copies that keep all other fields and the raw map. getVersionFor
 * looks up a version by its key and is excluded from JSON. equals, hashCode and toString all cover
 * the raw map.
 */
package com.weldatec.reflex.cep.model.assessment.kb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.RawFieldsContainer;

import java.util.Map;
import java.util.Objects;

/**
 * The data of a knowledge base, containing its id, name, cedent, and versions.
 */
@SuppressWarnings("FinalClass")
public final class KnowledgeBase extends RawFieldsContainer<KnowledgeBase> {
	/**
	 * A shared instance with every field null, including versions, so calling getVersionFor on it
	 * throws a NullPointerException.
	 */
	public static final KnowledgeBase EMPTY = new KnowledgeBase(
			null,
			null,
			null,
			null,
			null,
			null);

	public final String knowledgeBaseId;
	public final String knowledgeBaseName;
	public final String cedentId;
	public final String cedentName;
	public final Map<String, Version> versions;

	public KnowledgeBase withVersions(Map<String, Version> versions) {
		return new KnowledgeBase(
				knowledgeBaseId,
				knowledgeBaseName,
				cedentId,
				cedentName,
				versions,
				raw);
	}

	public KnowledgeBase withKnowledgeBaseId(String knowledgeBaseId) {
		return new KnowledgeBase(
				knowledgeBaseId,
				knowledgeBaseName,
				cedentId,
				cedentName,
				versions,
				raw);
	}

	public KnowledgeBase(
			@JsonProperty("knowledgeBaseId") String knowledgeBaseId,
			@JsonProperty("knowledgeBaseName") String knowledgeBaseName,
			@JsonProperty("cedentId") String cedentId,
			@JsonProperty("cedentName") String cedentName,
			@JsonProperty("versions") Map<String, Version> versions,
			@JsonProperty("__raw") Map<String, Object> unrecognizedFields) {
		super(unrecognizedFields);
		this.knowledgeBaseId = knowledgeBaseId;
		this.knowledgeBaseName = knowledgeBaseName;
		this.cedentId = cedentId;
		this.cedentName = cedentName;
		this.versions = versions;
	}

	/**
	 * Retrieve the kb version with the given name, if existing, else null.
	 * @param qualifiedVersionName the name of the version.
	 * @return a kb version or null.
	 */
	@JsonIgnore
	public Version getVersionFor(String qualifiedVersionName) {
		// The containsKey check means a missing name returns null, and a key mapped to null also
		// yields null. The method dereferences versions directly, so it requires a non-null map.
		if (versions.containsKey(qualifiedVersionName)) {
			return versions.get(qualifiedVersionName);
		}

		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		KnowledgeBase that = (KnowledgeBase) o;
		// Versions are compared as maps, so two knowledge bases are equal only when they hold
		// equal Version values under the same keys, whatever the map's iteration order.
		return Objects.equals(knowledgeBaseId, that.knowledgeBaseId) &&
				Objects.equals(knowledgeBaseName, that.knowledgeBaseName) &&
				Objects.equals(cedentId, that.cedentId) &&
				Objects.equals(cedentName, that.cedentName) &&
				Objects.equals(versions, that.versions) &&
				Objects.equals(raw, that.raw);
	}

	@Override
	public int hashCode() {
		return Objects.hash(
				knowledgeBaseId,
				knowledgeBaseName,
				cedentId,
				cedentName,
				versions,
				raw);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("knowledgeBaseId", knowledgeBaseId)
				.add("knowledgeBaseName", knowledgeBaseName)
				.add("cedentId", cedentId)
				.add("cedentName", cedentName)
				.add("versions", versions)
				.add("raw", raw)
				.toString();
	}
}
