package com.weldatec.reflex.ras.runtime.api.questionnaire;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.FormGroupVariable;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainer;
import com.weldatec.reflex.ras.runtime.api.factor.AssessmentFactorId;
import com.weldatec.reflex.ras.runtime.api.product.ProductId;
import com.weldatec.reflex.ras.runtime.api.variable.AssessmentVariableId;
import com.weldatec.reflex.ras.runtime.api.variable.Scope;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Represents a form group in a questionnaire structure. A form group is a helpful container of assessment variables
 * in order to structure the questionnaire.
 */
public class FormGroup extends StructuringQuestionnaireNode<AssessmentVariableId> {
	
	private final FormGroupVariable variable;
	
	private FormGroup(Builder builder) {
		// buildId reads the variable, so variable(...) must be called before build().
		super(builder.buildId(), builder.getNumber(), builder.getToken(), builder.getNodes());
		this.variable = builder.variable;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return variable.getLabel();
	}
	
	/**
	 * Returns the tags for this form group.
	 * @return the tags.
	 */
	public TagContainer getTagContainer() {
		return variable.getTags();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplaySuffix() {
		StringBuilder builder = new StringBuilder();
		// The suffix is the same for every form group: " (as subsection)".
		builder.append(" (").append("as subsection)");
		return builder.toString();
	}

	/**
	 * Concrete builder for form group questionnaire nodes.
	 */
	public static class Builder extends QuestionnaireNode.Builder<Builder> {
		
		private FormGroupVariable variable;

		/**
		 * Sets the associated form group.
		 * @param formGroup the form group.
		 * @return the builder itself.
		 */
		public Builder variable(FormGroupVariable formGroup) {
			// The base builder also keeps the variable so that getTags() can read its tags before
			// build.
			super.variable(formGroup);
			this.variable = formGroup;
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
		
		private AssessmentVariableId buildId() {
			Scope scope;
			// This maps the variable's scope type onto a runtime Scope. For the factor and product
			// cases the scope id must be present, or get() throws. Any other scope type fails the
			// build with IllegalStateException.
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
			// Example: a variable "v1" in factor "F7" gets the id
			// variableId(AssessmentFactorId("F7"), "v1").
			return AssessmentVariableId.variableId(scope, variable.getId());
		}
		
		/**
		 * Builds the corresponding form group questionnaire node.
		 */
		@Override
		public FormGroup build() {
			return new FormGroup(this);
		}
		
	}
	
	/**
	 * Returns the associated form group variable.
	 * @return the form group variable.
	 */
	public AssessmentVariable getVariable() {
		return variable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<AssessmentVariable> getAllAssessmentVariables() {
		// The form group's own variable comes first, followed by the variables of its children in
		// depth-first order.
		Collection<AssessmentVariable> allVariables = new LinkedList<>();
		allVariables.add(variable);
		for (QuestionnaireNode<?> nodes : this.getNodes()) {
			allVariables.addAll(nodes.getAllAssessmentVariables());
		}
		return allVariables;
	}
}
