/*
 * Groups nested member questions into one structure that has no answer of its own. It forwards
 * answering, clearing, answer checks, error checks, message updates and data restoration to its
 * members. The constructor links each member back to this structure. setAnswer expects a map from
 * member id to member answer, plus an optional descriptor map with the same keys. Factory builds
 * members from the struct variable's members, and Converter turns each member back into a variable
 * instance and collects them into one struct instance.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.StructVariableInstance;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactories;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;
import com.weldatec.reflex.ras.rest.model.util.QuestionMessageUpdateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StructureQuestion extends Question<Void, QuestionConstraints> {

	public static Factory from(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
		return new Factory(rasQuestionNode);
	}

	public static Factory from(StructVariable rasAssessmentVariable) {
		return new Factory(rasAssessmentVariable);
	}

	/**
	 * Serialized as "elements". As the managed side of the "elementOfStructure" reference pair,
	 * Jackson writes these members and does not write the back links that point at this structure,
	 * which keeps serialization from looping.
	 */
	@JsonPropertyDescription("The nested questions that this structure contains.")
	@JsonProperty("elements")
	@JsonManagedReference("elementOfStructure")
	private final List<Question<?, ? extends QuestionConstraints>> members;

	@JsonPropertyDescription("The constraints that apply to this question.")
	@JsonProperty
	private final QuestionConstraints constraints;

	/**
	 * Copies the given members into a new list, so a null list gives an empty structure. Each
	 * member is told that this structure defines it; a null element would fail on that call.
	 */
	public StructureQuestion(String id, List<Question<?, ? extends QuestionConstraints>> members) {
		super(id, QuestionnaireElementType.STRUCTURE);
		this.members = new ArrayList<Question<?, ? extends QuestionConstraints>>();
		this.constraints = new QuestionConstraints();

		if (members != null) {
			for (Question<?, ? extends QuestionConstraints> member : members) {
				this.members.add(member);
				member.setDefiningStructure(this);
			}
		}
	}

	@SuppressWarnings("unused")
	private StructureQuestion() {
		this.members = new ArrayList<Question<?, ? extends QuestionConstraints>>();
		this.constraints = new QuestionConstraints();
	}

	@Override
	boolean restoreVolatileDataFrom(QuestionnaireElement questionnaireElement) {
		// When the superclass returns true, members are not touched and true is returned.
		// Otherwise members are matched to the other structure's members by id, members with no
		// counterpart are skipped, and false is returned.
		if (super.restoreVolatileDataFrom(questionnaireElement)) {
			return true;
		}

		StructureQuestion other = (StructureQuestion) questionnaireElement;

		for (Question thisMember : getMembers()) {
			Question otherMember = other.getMember(thisMember.getId());
			if (otherMember == null) {
				continue;
			}
			thisMember.restoreVolatileDataFrom(otherMember);
		}

		return false;
	}

	@Override
	void restoreMissingStaticDataFrom(Question<?, ?> question) {
		super.restoreMissingStaticDataFrom(question);

		// Uses the same by-id matching as restoreVolatileDataFrom. The argument must be a
		// StructureQuestion, otherwise the cast fails.
		StructureQuestion other = (StructureQuestion) question;
		for (Question<?, ?> member : members) {
			Question<?, ?> otherMember = other.getMember(member.getId());
			if (otherMember != null) {
				member.restoreMissingStaticDataFrom(otherMember);
			}
		}
	}

	public List<Question<?, ? extends QuestionConstraints>> getMembers() {
		// A read-only view of the live list, not a copy.
		return Collections.unmodifiableList(members);
	}

	/**
	 * A linear search that returns the first member with an equal id, or null for a null or
	 * unknown id.
	 */
	public Question<?, ? extends QuestionConstraints> getMember(String id) {
		if (id == null) {
			return null;
		}
		for (Question<?, ? extends QuestionConstraints> member : members) {
			if (id.equals(member.getId())) {
				return member;
			}
		}
		return null;
	}

	public <T extends Question<?, ? extends QuestionConstraints>> T getMember(String id, Class<T> questionType) {
		Question<?, ? extends QuestionConstraints> member = getMember(id);
		if (member == null) {
			return null;
		}
		// Returns null when the member exists but is not of the requested class, so the following
		// unchecked cast cannot fail.
		if (! questionType.isAssignableFrom(member.getClass())) {
			return null;
		}
		return (T) member;
	}

	@Override
	public Void getAnswer() {
		return null;
	}

	/**
	 * Does nothing because a structure holds no answer of its own. The overload that takes
	 * modification info therefore only records that info.
	 */
	@Override
	public void setAnswer(Void answer) {
	}

	@Override
	public void setAnswer(Void answer, AnswerModificationInfo answerModificationInfo) {
		setAnswer(answer);
		setAnswerModificationInfo(answerModificationInfo);
	}

	@Override
	public boolean setAnswer(AnswerData answerData, Questionnaire context) {
		// An empty value sends each member an AnswerData with no value and no descriptor, clearing
		// every member. True is returned whatever the members return.
		if (!answerData.hasValue()) {
			for (Question<?, ? extends QuestionConstraints> memberQuestion : getMembers()) {
				AnswerData memberAnswerData = new AnswerData(answerData, null, null);
				memberQuestion.setAnswer(memberAnswerData);
			}
			return true;
		}

		Map<String, Object> answerMap = null;
		try {
			answerMap = answerData.valueAsMap();
		} catch (InvalidFormatException e) {
			answerData.setErrorMessage("Invalid answer value format");
			return false;
		}

		// Descriptors are optional. The empty default makes descriptorMap.get return null for
		// every member.
		Map<String, Object> descriptorMap = new HashMap<String, Object>();
		if (answerData.hasDescriptor()) {
			try {
				descriptorMap = answerData.descriptorAsMap();
			} catch (InvalidFormatException e) {
				answerData.setErrorMessage("Invalid answer descriptor");
				return false;
			}
		}

		boolean couldAnswerAtLeastOneMember = false;
		for (Question<?, ? extends QuestionConstraints> memberQuestion : getMembers()) {
			// Prefers the member's full id as the map key and falls back to its unscoped id. For
			// example, with only the unscoped id present as a key, that key supplies both the
			// answer and the descriptor.
			String memberQuestionId = answerMap.containsKey(
					memberQuestion.getId()
					) ? memberQuestion.getId() : memberQuestion.getUnscopedId();

			if (answerMap.containsKey(memberQuestionId)) {
				Object memberAnswerObject = answerMap.get(memberQuestionId);
				AnswerData memberAnswerData = new AnswerData(answerData, memberAnswerObject, descriptorMap.get(memberQuestionId));
				// The member call comes before the ||, so every listed member is answered even
				// after an earlier success. The result is true if any member accepted its answer,
				// and false if no key matched. Members missing from the map keep their current
				// answers.
				couldAnswerAtLeastOneMember = memberQuestion.setAnswer(memberAnswerData, context) ||
						couldAnswerAtLeastOneMember; 		
			}
		}

		return couldAnswerAtLeastOneMember;
	}

	@Override
	public boolean setAnswer(AnswerData answerData) {
		return setAnswer(answerData, (Questionnaire) null);
	}

	@Override
	public void removeAnswer() {
		for (Question<?, ?> member : members) {
			member.removeAnswer();
		}
	}

	@Override
	public boolean hasAnswer() {
		// True as soon as any single member is answered, so a partly answered structure counts as
		// answered.
		for (Question<?, ? extends QuestionConstraints> member : members) {
			if (member.hasAnswer()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mayBePartiallyAnswered() {
		return true;
	}

	@Override
	public boolean mayBeContextSensitive() {
		return true;
	}

	@Override
	public boolean hasMissingAnswerPart() {
		// A part is missing when a required member is unanswered, or when a partially answerable
		// member is itself missing a part. Nested structures are therefore checked recursively.
		for (Question<?, ?> member : members) {
			if (member.isRequired() &&
					! member.hasAnswer()) {
				return true;
			}
			if (member.mayBePartiallyAnswered()
					&& member.hasMissingAnswerPart()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public QuestionConstraints getConstraints() {
		return constraints;
	}

	@Override
	public Converter convert() {
		return new Converter(this);
	}

	@Override
	public boolean supportsNestedMessages() {
		return true;
	}

	@Override
	public void updateNestedMessages(QuestionMessageUpdateData update) {
		// Member variables are keyed by their scoped variable id but looked up by each question
		// member's id. Any member without a match receives null for that part of its update.
		Map<String, AssessmentVariable> assessmentVariableMembers = new HashMap<String, AssessmentVariable>();
		if (update.hasAssessmentVariable()) {
			for (AssessmentVariable member : update.getAssessmentVariable(StructVariable.class).getMembers()) {
				assessmentVariableMembers.put(member.getScopedVariableId(), member);
			}
		}
		
		Map<String, Question<?, ?>> precedingQuestionMembers = new HashMap<String, Question<?, ?>>();
		if (update.hasPrecedingQuestion()) {
			for (Question<?, ?> member : update.getPrecedingQuestion(StructureQuestion.class).getMembers()) {
				precedingQuestionMembers.put(member.getId(), member);
			}			
		}

		for (Question<?, ?> member : members) {
			member.updateMessages(new QuestionMessageUpdateData(
					assessmentVariableMembers.get(member.getId()),
					precedingQuestionMembers.get(member.getId())));
		}
	}

	public static final class Factory extends QuestionFactory<Factory, StructureQuestion, StructVariable> {

		private Factory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
			super(rasQuestionNode);
		}

		private Factory(StructVariable rasAssessmentVariable) {
			super(rasAssessmentVariable);
		}

		@Override
		protected StructureQuestion createQuestion() {
			List<Question<?, ? extends QuestionConstraints>> restMembers = new ArrayList<Question<?, ? extends QuestionConstraints>>();
			for (AssessmentVariable rasMember : rasAssessmentVariable.getMembers()) {
				// Each member is built through the general factory with this factory's context. A
				// member is marked as having reflexive questions when the node is not a leaf, and
				// always when there is no node.
				Question<?, ?> restMember = QuestionFactories.question().from(rasMember).usingContext(context).create();
				if (rasQuestionNode != null) {
					restMember.setHasReflexiveQuestions(! rasQuestionNode.isLeaf());
				} else {
					restMember.setHasReflexiveQuestions(true);
				}				
				restMembers.add(restMember);
			}
			return new StructureQuestion(questionnaireElementId(), restMembers);
		}

		@Override
		protected List<String> createReflexiveOn(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
			// Structures are never reflexive on any option, so this always returns null.
			return null;
		}
	}

	@Override
	protected boolean hasErrorMessage() {
		// Reports an error when the structure itself or any direct member has one.
		if (super.hasErrorMessage()) {
			return true;
		}
		
		for (Question<?, ? extends QuestionConstraints> question : members) {
			if (question.hasErrorMessage()) {
				return true;
			}
		}
		return false;
	}

	public static final class Converter extends QuestionConverter<StructureQuestion, StructVariableInstance> {
		private Converter(StructureQuestion restQuestion) {
			super(restQuestion);
		}

		@Override
		public StructVariableInstance toRASAssessmentVariable() {
			try {
				Map<String, AssessmentVariableInstance<?>> rasMembers = new HashMap<String, AssessmentVariableInstance<?>>();
				for (Question<?, ?> restMember : restQuestion.getMembers()) {
					AssessmentVariableInstance<?> rasMember = restMember.convert().toRASAssessmentVariable();
					// Members are keyed by their variable id, so a later member with the same id
					// replaces an earlier one.
					rasMembers.put(rasMember.getVariableId(), rasMember);
				}
				return AssessmentVariableInstanceFactory.createStructVariableInstance(toRASAssessmentVariableId(), toRASScope(), rasMembers);
			} catch (RuntimeException e) {
				throw new ModelConversionException(restQuestion, e);
			}
		}
	}
}
