/*
 * An immutable wrapper around a list of KnowledgeBase records plus the unrecognized JSON fields
 * kept by the superclass. withKnowledgeBases returns a copy that keeps the raw map. equals,
 * hashCode and toString all include both the list and the raw map.
 */
package com.weldatec.reflex.cep.model.assessment.kb;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.RawFieldsContainer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A collection of knowledge bases, containing a list of {@link KnowledgeBase}.
 */
@SuppressWarnings("FinalClass")
public final class KnowledgeBases extends RawFieldsContainer<KnowledgeBases> {
	/**
	 * A shared instance with a null list and a null raw map. Callers derive filled values from it
	 * through withKnowledgeBases.
	 */
	public static final KnowledgeBases EMPTY = new KnowledgeBases(null, null);

	public final List<KnowledgeBase> knowledgeBases;

	public KnowledgeBases withKnowledgeBases(List<KnowledgeBase> knowledgeBases) {
		return new KnowledgeBases(
				knowledgeBases,
				raw);
	}

	public KnowledgeBases(
			@JsonProperty("knowledgeBases") List<KnowledgeBase> knowledgeBases,
			@JsonProperty("__raw") Map<String, Object> unrecognizedFields) {
		super(unrecognizedFields);
		this.knowledgeBases = knowledgeBases;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("knowledgeBases", knowledgeBases)
				.add("raw", raw)
				.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		KnowledgeBases that = (KnowledgeBases) o;
		// List equality depends on order, so the same knowledge bases in a different order make
		// two wrappers unequal.
		return Objects.equals(knowledgeBases, that.knowledgeBases) &&
				Objects.equals(raw, that.raw);
	}

	@Override
	public int hashCode() {
		return Objects.hash(knowledgeBases, raw);
	}
}
