/*
 * Lists the questionnaire element kinds, each paired with the short id that Jackson uses when it
 * reads or writes the enum.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Maps;

import java.util.Map;

public enum QuestionnaireElementType {

	TEXT_QUESTION("text"), //
	NUMBER_QUESTION("number"), //
	SINGLE_SELECTION_QUESTION("singleselection"), //
	MULTI_SELECTION_QUESTION("multiselection"), //
	DATE_QUESTION("date"), //
	ASSESSMENT_FACTOR_SEARCH_QUESTION("assessment-factor-search"), //
	QUESTION_GROUP("group"), //
	ASSESSMENT_FACTOR_QUESTION_GROUP("assessment-factor-group"), //
	STRUCTURE("struct"), //
	LIST("list"), //
	LABEL("label"), //
	;

	/**
	 * Filled once in the static block below from every constant's id, which lets hasId and
	 * valueOfId look up a constant in constant time.
	 */
	private static final Map<String, QuestionnaireElementType> idIndex = Maps.newHashMap();

	static {
		for (QuestionnaireElementType questionType : values()) {
			idIndex.put(questionType.getId(), questionType);
		}
	}

	private final String id;

	@JsonCreator
	private QuestionnaireElementType(String id) {
		this.id = id;
	}

	/**
	 * Jackson writes the short id, for example "text" for TEXT_QUESTION, instead of the constant
	 * name.
	 */
	@JsonValue
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}

	public static boolean hasId(String id) {
		return idIndex.containsKey(id);
	}

	/**
	 * Lookup is case-sensitive: "group" gives QUESTION_GROUP, while "Group" or null throws
	 * IllegalArgumentException.
	 */
	public static QuestionnaireElementType valueOfId(String id) {
		if (hasId(id)) {
			return idIndex.get(id);
		}
		throw new IllegalArgumentException(String.format("No enum constant with id '%s'", id));
	}
}
