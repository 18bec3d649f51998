/*
 * Answer overwrite modes, written to and read from JSON as their hyphenated IDs; OverwriteNone is
 * the default.
 */
package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AnswerOverwriteMode {
	OverwriteNone("overwrite-none"),
	OverwriteOwn("overwrite-own"),
	OverwriteAll("overwrite-all");

	public static AnswerOverwriteMode getDefault() {
		return OverwriteNone;
	}

	/**
	 * Matches the ID exactly and case-sensitively; an unknown or null ID throws
	 * IllegalArgumentException.
	 */
	@JsonCreator
	private static AnswerOverwriteMode valueOfId(String id) {
		for (AnswerOverwriteMode value : AnswerOverwriteMode.values()) {
			if (value.id.equals(id)) {
				return value;
			}
		}
		throw new IllegalArgumentException("No answer overwrite-mode with the specified ID exists: " + id);
	}

	private final String id;

	private AnswerOverwriteMode(String id) {
		this.id = id;
	}

	@JsonValue
	private String getId() {
		return id;
	}
}
