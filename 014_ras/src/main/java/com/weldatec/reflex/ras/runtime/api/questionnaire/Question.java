package com.weldatec.reflex.ras.runtime.api.questionnaire;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.runtime.api.factor.AssessmentFactorId;
import com.weldatec.reflex.ras.runtime.api.product.ProductId;
import com.weldatec.reflex.ras.runtime.api.variable.AssessmentVariableId;
import com.weldatec.reflex.ras.runtime.api.variable.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Represents a single question in a questionnaire structure. A single questions represents either a simple
 * assessment variable to be answered by the user or a more complex assessment variable like a matrix for instance.
 * For a more detail description of assessment variables please see the API of the prototype.
 */
public class Question extends QuestionnaireNode<AssessmentVariableId> {
	
	private final AssessmentVariable variable;
	private final boolean leaf;
	private final Set<SelectionOption> optionsCausingSubQuestions;
	private final boolean hidden;
	private final boolean isNew;
	private final boolean valid;
	
	private Question(Builder builder) {
		// buildId reads the variable, so variable(...) must be set before build(). Child builders
		// are built recursively at this point.
		super(builder.buildId(), builder.getNumber(), builder.getToken(), builder.getNodes());
		this.variable = builder.variable;
		this.leaf = builder.leaf;
		// This is the builder's own set, not a copy, so building twice from one builder shares the
		// set, and later builder additions change both questions.
		this.optionsCausingSubQuestions = builder.optionsCausingSubQuestions;
		this.hidden = builder.hidden;
		this.isNew = builder.isNew;
		this.valid = builder.valid;
	}
	
	/**
	 * Returns the associated assessment variable.
	 * @return the assessment variable.
	 */
	public AssessmentVariable getVariable() {
		return variable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return variable.getLabel();
	}

	/**
	 * Returns if this question is a leaf question only.
	 * @return {@code true} if this question is a leaf, otherwise {@code false}.
	 */
	public boolean isLeaf() {
		return leaf;
	}
	
	/**
	 * Returns if this question causes further questions given a selected answer option {@code answer}.
	 * @param answer the selected answer option.
	 * @return {@code true} if this question causes further questions, otherwise {@code false}.
	 */
	public boolean hasSubQuestions(SelectionOption answer) {
		// The set is compared by equals/hashCode of SelectionOption. With no options set, this is
		// always false.
		return optionsCausingSubQuestions.contains(answer);
	}
	
	/**
	 * Returns all options that cause further question.
	 * @return all answer options that cause further question.
	 */
	public Collection<SelectionOption> getOptionsCausingSubQuestions() {
		// The view is read-only, but it still reflects later additions made through the builder.
		return Collections.unmodifiableCollection(optionsCausingSubQuestions);
	}
	
	/**
	 * Returns if this variable is hidden or not.
	 * @return {@code true} if this variable is hidden, otherwise {@code false}.
	 */
	public boolean isHidden() {
		return hidden;
	}
	
	@Override
	protected String getDisplaySuffix() {
		// Visible questions add no suffix, so toString shows just the number and the id.
		return hidden ? " (hidden)" : "";
	}
	
	
	public boolean isNew() {
		return isNew;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * The concrete builder for questions.
	 */
	public static class Builder extends QuestionnaireNode.Builder<Builder> {
		
		private AssessmentVariable variable;
		private boolean leaf;
		/**
		 * A LinkedHashSet keeps options in first-insertion order and drops duplicates.
		 */
		private final Set<SelectionOption> optionsCausingSubQuestions = new LinkedHashSet<SelectionOption>();
		private boolean hidden;
		private boolean isNew;
		private boolean valid;
		
		/**
		 * Sets the associated assessment variable.
		 * @param variable the assessment variable.
		 * @return the builder itself.
		 */
		@Override
		public Builder variable(AssessmentVariable variable) {
			super.variable(variable);
			this.variable = variable;
			return this;
		}
		
		/**
		 * Adds a single child node to this node.
		 * @param node the node to add.
		 * @return the builder itself.
		 */
		@Override
		public Builder addNode(QuestionnaireNode.Builder<?> node) {
			super.addNode(node);
			return this;
		}

		/**
		 * Adds a list of nodes as childs to this node.
		 * @param nodes the nodes to add.
		 * @return the builder itself.
		 */
		@Override
		public Builder addNodes(Collection<QuestionnaireNode.Builder<?>> nodes) {
			super.addNodes(nodes);
			return this;
		}
		
		/**
		 * Sets the attribute if this question is a leaf in the overall questionnaire structure.
		 * @param leaf {@code true} if this question is a leaf, otherwise {@code false}.
		 * @return the builder itself.
		 */
		public Builder leaf(boolean leaf) {
			this.leaf = leaf;
			return this;
		}
		
		/**
		 * Sets the options added, that cause further question(s).
		 * @param literals the options, whose selection will cause further question(s).
		 * @return the builder itself.
		 */
		public Builder optionsCausingSubQuestions(Collection<SelectionOption> literals) {
			// Each call adds to the options already set rather than replacing them. A null
			// collection throws.
			this.optionsCausingSubQuestions.addAll(literals);
			return this;
		}
		
		/**
		 * Sets if this question is hidden.
		 * @param hidden {@code true} if this question is hidden, otherwise {@code false}.
		 * @return the builder itself.
		 */
		public Builder hidden(boolean hidden) {
			this.hidden = hidden;
			return this;
		}
		
		/**
		 * Returns if this question is set to hidden.
		 * @return {@code true} if this question is set hidden, otherwise {@code false}.
		 */
		public boolean isHidden() {
			return hidden;
		}
		
		
		public Builder setNew(boolean isNew) {
			this.isNew = isNew;
			return this;
		}

		
		public Builder valid(boolean valid) {
			this.valid = valid;
			return this;
		}


		private AssessmentVariableId buildId() {
			Scope scope;
			// The id scope follows the variable's scope. For factor and product scopes the scope
			// id must be present, or get() throws. Unknown scope types throw
			// IllegalStateException.
			switch (variable.getScope().getScopeType()) {
			case GLOBAL:
				scope = Scope.GLOBAL;
				break;
			case ASSESSMENTFACTOR:
				scope = new AssessmentFactorId(variable.getScope().getId().get());
				break;
			case INSURANCEPRODUCT:
				scope = new ProductId(variable.getScope().getId().get());
				break;
			default:
				throw new IllegalStateException("Unsupported scope type: " + variable.getScope().getScopeType());
			}
			// Example: variable "q1" with a global scope gets the id variableId(Scope.GLOBAL,
			// "q1").
			return AssessmentVariableId.variableId(scope, variable.getId());
		}
		
		/**
		 * Builds the corresponding question from this builder.
		 * @return the question.
		 */
		@Override
		public Question build() {
			return new Question(this);
		}
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<AssessmentVariable> getAllAssessmentVariables() {
		// The question's own variable comes first, then its sub-questions' variables in
		// depth-first order.
		Collection<AssessmentVariable> allVariables = new LinkedList<>();
		allVariables.add(variable);
		for (QuestionnaireNode<?> nodes : this.getNodes()) {
			allVariables.addAll(nodes.getAllAssessmentVariables());
		}
		return allVariables;
	}
	
}
