/*
 * Takes a one-time snapshot of a rules session's facts and precomputes lookups over them. These
 * cover dependencies in full and by child scoped id, assessment factor groups, variables by scoped
 * id, and the set of dependency tokens. They also cover the ids of variables with error messages
 * and the ids of variables with a non-optional Require. QuestionnaireInformationImpl builds one
 * per instance and queries it for all its answers, and facts added to the session later are not
 * reflected.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.Requires;
import com.weldatec.reflex.ras.internalapi.assessment.context.AssessmentFactorGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.drools.DroolsSessionHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.kie.api.runtime.KieSession;

public class SessionIndex {

	private final Collection<VariableGraphDependency> allDependencies;
	private final Collection<AssessmentFactorGroupContext> assessmentFactorGroups;
	private final Multimap<String, VariableGraphDependency> dependenciesByChildId;
	private final Map<String, Variable> variableIndex;
	private final Set<String> droolsDependencyTokens;
	private final Set<String> invalidVariables;
	private final Set<String> requiredVariables;

	public SessionIndex(KieSession session) {
		// Must be assigned before createChildIndex and getDependencyTokens run, since both iterate
		// this collection.
		this.allDependencies = DroolsSessionHelper.getObjectsFromSession(session, VariableGraphDependency.class);
		this.assessmentFactorGroups = DroolsSessionHelper.getObjectsFromSession(session, AssessmentFactorGroupContext.class);
		this.dependenciesByChildId = createChildIndex();
		this.variableIndex = createVariableIndex(session);
		this.droolsDependencyTokens = getDependencyTokens();
		this.invalidVariables = getInvalidVariables(session);
		this.requiredVariables = getRequiredVariables(session);
	}

	private HashMultimap<String, VariableGraphDependency> createChildIndex() {
		// A HashMultimap keeps several dependencies per child id but holds an equal dependency
		// only once per id, and gives no ordering.
		HashMultimap<String, VariableGraphDependency> dependenciesByChildId = HashMultimap.create();

		for (VariableGraphDependency dependency : allDependencies) {
			dependenciesByChildId.put(dependency.getChild().getScopedId(), dependency);
		}
		return dependenciesByChildId;
	}

	private Map<String, Variable> createVariableIndex(KieSession session) {
		// Maps.uniqueIndex throws IllegalArgumentException if two variables share a scoped id, and
		// the returned map is immutable; each variable is cast to VariableGraphNode to obtain its
		// id.
		return Maps.uniqueIndex(DroolsSessionHelper.getObjectsFromSession(session, Variable.class), 
				variable -> ((VariableGraphNode) variable).getScopedId());
	}

	private Set<String> getDependencyTokens() {
		// Holds every distinct token carried by any dependency in the session;
		// QuestionnaireInformationImpl checks stored questionnaire tokens against it.
		return Collections.unmodifiableSet(Sets.newHashSet(Collections2.transform(allDependencies, toTokenString())));
	}

	protected Function<VariableGraphDependency, String> toTokenString() {
		return dependency -> dependency.getToken();
	}

	private Set<String> getInvalidVariables(KieSession session) {
		Collection<Message> errorMessages =
				Collections2.filter(DroolsSessionHelper.getObjectsFromSession(session, Message.class), variableRelatedErrorMessages());

		return Sets.newHashSet(Collections2.transform(errorMessages, toScopedVariableId()));
	}

	protected Function<Message, String> toScopedVariableId() {
		// The cast relies on the filter in getInvalidVariables having kept only messages whose
		// subject is a Variable.
		return message -> ((Variable) message.getSubject()).getScopedId();
	}
	protected Predicate<Message> variableRelatedErrorMessages() {
		// Messages of other types, and errors about subjects that are not variables, are ignored.
		return message -> message.getType() == Message.Type.ERROR && message.getSubject() instanceof Variable;
	}

	private Set<String> getRequiredVariables(KieSession session) {

		// Keeps Requires that are not optional, so an id lands in the result if at least one of
		// its Requires is non-optional, even when others are optional.
		Collection<Require> nonOptionalRequires =
				Collections2.filter(DroolsSessionHelper.getObjectsFromSession(session, Require.class),
						Predicates.not(Requires.IS_OPTIONAL));

		return Sets.newHashSet(Collections2.transform(nonOptionalRequires, Requires.TO_SCOPED_ID));
	}

	public Collection<VariableGraphDependency> getAllDependencies() {
		return allDependencies;
	}

	public Collection<AssessmentFactorGroupContext> getAssessmentFactorGroups(){
		return assessmentFactorGroups;
	}

	public Multimap<String, VariableGraphDependency> getDependenciesByChildId() {
		return dependenciesByChildId;
	}

	public Map<String, Variable> getVariableIndex() {
		return variableIndex;
	}

	public Set<String> getDroolsDependencyTokens() {
		return droolsDependencyTokens;
	}

	public Set<String> getInvalidVariables() {
		return invalidVariables;
	}

	public boolean isOptional(Require variable) {
		// Example: an id with one optional and one non-optional Require is not optional; an id
		// with only optional Requires, or with no Require at all, is optional.
		return !requiredVariables.contains(variable.getScopedId());
	}
}
