package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireInformation;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a sub component of {@link VariableGraphGeneratorImpl}.
 *
 * <i>Attention: This class is designed for internal use by the caller only. Complex methods defined by this
 *  class might be very intricate to understand without the knowledge of the calling generator.</i>
 */
class FlexRuleSubGraphGenerator {

	private final QuestionnaireInformation questionnaireInformation;
	private final VariableHolder variableHolder;
	private final NodeBuilder nodeBuilder;

	FlexRuleSubGraphGenerator(
			QuestionnaireInformation questionnaireInformation,
			VariableHolder variableHolder,
			NodeBuilder nodeBuilder) {
		this.questionnaireInformation = questionnaireInformation;
		this.variableHolder = variableHolder;
		this.nodeBuilder = nodeBuilder;
	}

	/**
	 * Generates the part of the variable graph containing the variables of flex rules.
	 *
	 * @return the list of root nodes
	 */
	List<Node> generate() {
		// A new node list is pushed so that top-level nodes created here end up in this subtree
		// and not in the lists of the other generators.
		nodeBuilder.pushNodes();

		Collection<VariableGraphDependency> dependencies = questionnaireInformation
				.getDependenciesByContext(VariableGraphContext.FLEX_RULES);
		handleFlexRules(dependencies);

		return nodeBuilder.popNodes();
	}

	/**
	 * This method goes through all dependencies and creates nodes. It loops through all remaining dependencies until
	 * there is no more change.<br>
	 * Dependencies that are to be sorted at another location are not processed by this method.
	 *
	 * @param dependencies
	 *            all dependencies with context {@link VariableGraphContext#FLEX_RULES FLEX_RULES}
	 */
	private void handleFlexRules(Collection<VariableGraphDependency> dependencies) {
		// The pass repeats while a pass removed something, because resolving one dependency can
		// make another one's parent available. Each pass removes at most one dependency and then
		// restarts, so n dependencies take at most n+1 passes.
		int oldNumberOfDependencies = 0;
		do {
			oldNumberOfDependencies = dependencies.size();

			Iterator<VariableGraphDependency> iter = dependencies.iterator();
			while (iter.hasNext()) {
				VariableGraphDependency dependency = iter.next();

				/*
				 * ignore dependencies that shall be sorted to other locations in the tree
				 */
				if (questionnaireInformation.isToBeSortedAtAnotherLocation(dependency)) {
					continue;
				}

				VariableGraphNode parent = dependency.getParent();
				VariableGraphNode child = dependency.getChild();

				/*
				 * FlexRules introduce real dependencies between literal variables. At this point we want to process
				 * every literal which is ALREADY in the tree: If a literal variable has not been added to the tree at
				 * this moment, we skip this dependency. If a literal is NOT in the tree, as well as its parent, then
				 * both are on special leafs of a flex rule formula or inside a sub-graph caused by an include or
				 * includeList. We skip these too.
				 */
				List<Node> nodes = new LinkedList<>();
				// Factors are never held in the VariableHolder, so a factor child is let through
				// on its type alone.
				if ((variableHolder.hasVariable(child.getScopedId()) || child instanceof AssessmentFactor)
						&& nodeBuilder.createVariableNodeAtParent(
								parent,
								child,
								nodes,
								dependency.getToken(),
								!isVisibleNode(dependency),
								isNew(dependency),
								isValid(dependency))) {

					// The break is needed: the iterator restarts from the start once the node set
					// has changed, so dependencies skipped earlier in this pass are tried again.
					iter.remove();
					// restart the loop
					break;
				}
			}
		} while (dependencies.size() != oldNumberOfDependencies); // remaining dependency was not resolved

		// create remaining literal nodes
		for (VariableGraphDependency dependency : dependencies) {
			if (dependency.getChild() instanceof Require) {
				Require child = (Require) dependency.getChild();
				if (!variableHolder.isCalculatedVariable(child)) {
					nodeBuilder.createVariableNode(
							child,
							dependency.getToken(),
							!isVisibleNode(dependency),
							isNew(dependency),
							isValid(dependency));
				}
			}
		}
	}

	/**
	 * Non-Require children such as factors are never treated as new.
	 */
	private boolean isNew(VariableGraphDependency dependency) {
		return dependency.getChild() instanceof Require && isNew((Require) dependency.getChild());
	}

	private boolean isValid(VariableGraphDependency dependency) {
		return dependency.getChild() instanceof Require && isValid((Require) dependency.getChild());
	}

	private boolean isNew(Require variable) {
		return !questionnaireInformation.hasQuestionnaireToken(variable);
	}

	private boolean isValid(Require variable) {
		return questionnaireInformation.isValid(variable);
	}

	/**
	 * Only a REQUIRE_IF_MISSING dependency can hide its node. It is shown when the variable is
	 * unset or has a questionnaire token; every other case counts as visible.
	 */
	private boolean isVisibleNode(VariableGraphDependency dependency) {
		if (dependency.getChild() instanceof Require) {
			Require variable = (Require) dependency.getChild();
			if (dependency.getRequireType() == VariableGraphDependency.RequireType.REQUIRE_ALWAYS) {
				return true;
			} else if (dependency.getRequireType() == VariableGraphDependency.RequireType.REQUIRE_IF_MISSING) {
				return !questionnaireInformation.isVariableSet(variable) || questionnaireInformation.hasQuestionnaireToken(variable);
			}
		}
		return true;
	}
}
