package com.weldatec.reflex.ras.rest.model.calculated;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Ids are the JSON type names and must stay in step with the JsonSubTypes names on
 * CalculatedElement; toString gives the id, which is what JsonTypeId writes.
 */
public enum CalculatedElementType {

	NUMBER("number"), //
	DATE("date"), //
	STRING("string"), //
	SINGLE_SELECTION("singleselection"), //
	MULTI_SELECTION("multiselection"), //
	;

	private final String id;

	private CalculatedElementType(String id) {
		this.id = id;
	}

	@JsonValue
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
