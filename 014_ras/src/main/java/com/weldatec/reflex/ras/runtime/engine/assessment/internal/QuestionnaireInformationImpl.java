/*
 * Answers questions about the dependency graph and variables of a finished rules session, for
 * building a questionnaire. The constructor snapshots the session into a SessionIndex once, so
 * later changes to the session are not seen. Most queries then filter that index's dependency list
 * with composed Guava predicates through findDependencies, which returns a sorted copy. A
 * QuestionnaireToken maps a variable's scoped id to a token string, and it is compared with the
 * tokens held on dependencies to decide whether a variable is new and where it should be placed.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.context.AssessmentFactorGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.VariableCalculationRequest;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.kie.api.runtime.KieSession;

public class QuestionnaireInformationImpl implements QuestionnaireInformation {

	/**
	 * Built once in the constructor; every query reads this snapshot rather than the live session.
	 */
	private final SessionIndex index;

	/**
	 * Maps scoped variable ids to the token each variable last had, and is queried only through
	 * contains and get.
	 */
	private final QuestionnaireToken questionnaireToken;

	/*
	 * A dependency is overriding if its child is a Require in the context
	 * of an AssessmentFactorGroup and is scoped to that group's factor.
	 */
	private static Predicate<VariableGraphDependency> isOverriding = dependency -> {
		if (dependency.getContext() instanceof AssessmentFactorGroupContext &&
				dependency.getChild() instanceof Require) {

			AssessmentFactorGroupContext context = (AssessmentFactorGroupContext) dependency.getContext();
			Require child = (Require) dependency.getChild();

			String evaluatingFactorId = context.getAssessmentFactor().getName();
			AssessmentVariableContext variableScope = child.getScope();
			Variable.Scope scopeType = variableScope.getScope();
			String scopeId = child.getScope().getName();

			// Example: in the group for factor "A", a Require scoped FACTOR with name "A"
			// overrides, while one scoped to factor "B" or to a non-factor scope does not.
			if (scopeType == Variable.Scope.FACTOR && scopeId.equals(evaluatingFactorId)) {
				return true;
			}
		}

		return false;
	};

	public QuestionnaireInformationImpl(KieSession session, QuestionnaireToken questionnaireToken) {
		index = new SessionIndex(session);
		this.questionnaireToken = questionnaireToken;
	}

	@Override
	public Collection<InsuranceProduct> getProducts() {
		// Products are the children of dependencies hanging directly off the graph root, minus the
		// two root-level contexts that carry flex rules and initial factors.
		Collection<VariableGraphDependency> dependencies = findDependencies(Predicates.and(
				byParent(VariableGraphNode.ROOT),
				Predicates.not(byContext(VariableGraphContext.FLEX_RULES)),
				Predicates.not(byContext(VariableGraphContext.INITIAL_FACTORS))));

		// Collections2.transform returns a view, so the cast to InsuranceProduct is applied each
		// time an element is read, not here.
		return Collections2.transform(dependencies, toProducts());
	}

	private Function<VariableGraphDependency, InsuranceProduct> toProducts() {
		return input -> (InsuranceProduct) input.getChild();
	}

	@Override
	public Collection<AssessmentFactor> getInitialFactors() {
		return Collections2.transform(getDependenciesByContext(VariableGraphContext.INITIAL_FACTORS), toFactors());
	}

	private Function<VariableGraphDependency, AssessmentFactor> toFactors() {
		return input -> (AssessmentFactor) input.getChild();
	}

	@Override
	public Optional<FormGroupContext> getFormGroup(InsuranceProduct product) {
		// Searches the index in its own iteration order, not the sorted order of findDependencies,
		// and takes the first dependency whose parent matches the product and whose child is a
		// form group.
		com.google.common.base.Optional<VariableGraphDependency> dependency =
				Iterables.tryFind(index.getAllDependencies(), Predicates.and(
						byParent(product),
						input -> input.getChild() instanceof FormGroupContext));
		FormGroupContext formGroup = null;

		if (dependency.isPresent()) {
			formGroup = (FormGroupContext) dependency.get().getChild();
		}

		// Converts the Guava Optional to a java.util Optional, which is empty when the product has
		// no form group child.
		return Optional.ofNullable(formGroup);
	}

	@Override
	public Collection<VariableGraphDependency> getDependenciesByContext(VariableGraphContext context) {
		return findDependencies(byContext(context));
	}

	@Override
	public Collection<VariableGraphDependency> getDependenciesByContextAndType(
			VariableGraphContext context,
			Class<?> type) {

		// Because isAssignableFrom is used, passing an interface or superclass also matches
		// children of any implementing class or subclass.
		return findDependencies(Predicates.and(byContext(context), childOfType(type)));
	}

	private static Predicate<VariableGraphDependency> byContext(final VariableGraphContext context) {
		return input -> context.equals(input.getContext());
	}

	private static Predicate<VariableGraphDependency> childOfType(final Class<?> type) {
		return input -> type.isAssignableFrom(input.getChild().getClass());
	}

	@Override
	public Collection<VariableGraphDependency> getDependenciesBySearchVariableContext(Require searchVariable) {
		return findDependencies(bySearchVariableContext(searchVariable));
	}

	private Predicate<VariableGraphDependency> bySearchVariableContext(final Require searchVariableRef) {
		// Matches dependencies whose context is a search, list or struct variable with the same
		// scoped id as the given reference; any other context type never matches.
		return input -> {
			if (input.getContext() instanceof AssessmentFactorSearchVariable) {
				AssessmentFactorSearchVariable searchVariable = (AssessmentFactorSearchVariable) input.getContext();
				return searchVariable.getScopedId().equals(searchVariableRef.getScopedId());
			} else if (input.getContext() instanceof ListVariable) {
				ListVariable variable = (ListVariable)input.getContext();
				return variable.getScopedId().equals(searchVariableRef.getScopedId());
			} else if (input.getContext() instanceof StructVariable) {
				StructVariable variable = (StructVariable)input.getContext();
				return variable.getScopedId().equals(searchVariableRef.getScopedId());
			}
			return false;
		};
	}

	@Override
	public Optional<AssessmentFactorGroupContext> getAssessmentFactorGroup(String factorId, TypeOfRiskCovered torc) {
		// findAny gives no guarantee about which group is returned if several share the factor
		// name and type of risk covered.
		return index.getAssessmentFactorGroups().stream()
			.filter(group -> group.getAssessmentFactor().getName().equals(factorId) && group.getTorc().equals(torc))
			.findAny();
	}

	@Override
	public Collection<VariableGraphDependency> getDependenciesByCalculatedVariableContext(Require calculatedVariable) {
		return findDependencies(byCalculatedVariableContext(calculatedVariable));
	}

	private Predicate<VariableGraphDependency> byCalculatedVariableContext(final Require calculatedVariableRef) {
		return input -> {
			if (input.getContext() instanceof VariableCalculationRequest) {
				VariableCalculationRequest calculatedVariable = (VariableCalculationRequest) input.getContext();
				// Only the calculation request marked as the return variable counts, so
				// dependencies under other requests with the same scoped id are excluded.
				return calculatedVariable.getScopedId().equals(calculatedVariableRef.getScopedId())
						&& calculatedVariable.isReturnVariable();
			}
			return false;
		};
	}

	private Collection<VariableGraphDependency> findDependencies(Predicate<VariableGraphDependency> predicate) {
		// Copies the filtered view into a new list so that sorting, and any change the caller
		// makes, leaves the index untouched; the sort uses the dependencies' natural ordering.
		List<VariableGraphDependency> dependencies = new ArrayList<>(
				Collections2.filter(index.getAllDependencies(), predicate));
		Collections.sort(dependencies);

		return dependencies;
	}

	private Predicate<VariableGraphDependency> byParent(final Object parent) {
		// Require parents are matched on scope and name rather than equals, so two distinct
		// Require objects for the same variable count as the same parent; every other parent is
		// compared with equals.
		if (parent instanceof Require) {
			return input -> {
				if (input.getParent() instanceof Require) {	
					Require inputParent = (Require)input.getParent();
					
					return Objects.equal(((Require) parent).getScope(), inputParent.getScope())
                            && Objects.equal(((Require) parent).getName(), inputParent.getName());
                }
				return false;
			};
		} else {
			return input -> input.getParent().equals(parent);
		}
	}
	
	@Override
	public Collection<VariableGraphDependency> getDependenciesByChild(String childScopedId) {
		// Guava's Multimap.get returns an empty collection for an unknown id and a live view into
		// the index otherwise.
		return index.getDependenciesByChildId().get(childScopedId);
	}

	@Override
	public boolean isOverriddenByAnotherDependency(VariableGraphDependency dependency) {

		// An overriding dependency is itself never reported as overridden.
		if (isOverriding.apply(dependency)) {
			return false;
		}

		// Copied into a new list because removing from the Multimap view would also remove the
		// entry from the shared index.
		Collection<VariableGraphDependency> dependenciesWithSameId =
				Lists.newArrayList(index.getDependenciesByChildId().get(
						dependency.getChild().getScopedId()));

		dependenciesWithSameId.remove(dependency); // don't compare to itself

		// True when some other dependency for the same child id overrides and sits in a different
		// context; an overriding one in the same context does not count.
		return Iterables.any(dependenciesWithSameId, Predicates.and(
				isOverriding, Predicates.not(isInSameContext(dependency.getContext()))));
	}

	@Override
	public boolean isVariableSet(Require variableReference) {
		// A variable absent from the session's variable index is reported as not set.
		if (index.getVariableIndex().containsKey(variableReference.getScopedId())) {
			return index.getVariableIndex().get(variableReference.getScopedId()).isValueSet();
		}
		return false;
	}

	@Override
	public boolean hasQuestionnaireToken(Require variableReference) {
		return questionnaireToken.contains(variableReference.getScopedId());
	}

	private Predicate<VariableGraphDependency> isInSameContext(final VariableGraphContext context) {
		return dependency -> context.equals(dependency.getContext());
	}

	@Override
	public boolean isContainedInQuestionnaireToken(VariableGraphDependency dependency) {
		// True only when the token has an entry for the child and that entry equals the
		// dependency's own token.
		return questionnaireToken.contains(dependency.getChild().getScopedId())
				&& questionnaireToken.get(dependency.getChild().getScopedId()).equals(dependency.getToken());
	}

	@Override
	public boolean isToBeSortedAtAnotherLocation(VariableGraphDependency dependency) {

		// Example: the token stores "t2" for the child while this dependency has "t1"; if some
		// dependency in the session carries "t2", the variable belongs at that other location and
		// this returns true; if no session dependency carries "t2", or the stored token is "t1",
		// it returns false.
		if (questionnaireToken.contains(dependency.getChild().getScopedId())) {
			String preferedToken = questionnaireToken.get(dependency.getChild().getScopedId());

			if (preferedToken.equals(dependency.getToken())) {
				return false;
			}
			if (index.getDroolsDependencyTokens().contains(preferedToken)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isNew(Require variable) {
		// A variable counts as new when the token has no entry for its scoped id.
		return !hasQuestionnaireToken(variable);
	}

	@Override
	public boolean isValid(Require variable) {

		// Example: an unset variable with no error message is still valid if no non-optional
		// Require names it; any error message on its scoped id makes it invalid regardless of its
		// value.
		return !hasValidationErrors(variable) && (isVariableSet(variable) || isOptional(variable));
	}

	private boolean hasValidationErrors(Require variable) {
		return index.getInvalidVariables().contains(variable.getScopedId());
	}

	private boolean isOptional(Require variable) {
		// Decided from the session's Require facts: a variable is optional unless at least one
		// non-optional Require names its scoped id, so a variable with no Require at all counts as
		// optional.
		return index.isOptional(variable);
	}

}
