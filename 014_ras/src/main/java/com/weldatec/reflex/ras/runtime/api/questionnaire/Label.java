package com.weldatec.reflex.ras.runtime.api.questionnaire;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.LabelVariable;
import com.weldatec.reflex.ras.runtime.api.factor.AssessmentFactorId;
import com.weldatec.reflex.ras.runtime.api.product.ProductId;
import com.weldatec.reflex.ras.runtime.api.variable.AssessmentVariableId;
import com.weldatec.reflex.ras.runtime.api.variable.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Represents a label in a questionnaire structure. The label itself represents an assessment variable with no type,
 * solely for description that some further questions are coming in this questionnaire block.
 */
public class Label extends StructuringQuestionnaireNode<AssessmentVariableId> {

	private final LabelVariable variable;
	
	private Label(Builder builder) {
		// A label always has an empty child list. Any nodes added to its builder are ignored and
		// never built.
		super(builder.buildId(), builder.getNumber(), builder.getToken(), Collections.<QuestionnaireNode<?>>emptyList());
		this.variable = builder.variable;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return variable.getLabel();
	}

	@Override
	protected String getDisplayId() {
		// A label displays only the variable id, not the scope, unlike the default id shown by the
		// base class.
		return this.getId().getVariableId();
	}

	/**
	 * The builder for label questionnaire nodes.
	 */
	public static class Builder extends QuestionnaireNode.Builder<Builder> {
		private LabelVariable variable;
		
		/**
		 * Sets the associated label.
		 * @param label the label.
		 * @return the builder itself.
		 */
		public Builder variable(LabelVariable label) {
			// The base builder also keeps the variable so that getTags() can read its tags before
			// build.
			super.variable(label);
			this.variable = label;
			return this;
		}

		private AssessmentVariableId buildId() {
			Scope scope;
			// This uses the same scope mapping as FormGroup and Question. A missing scope id for
			// the factor or product cases throws on get(), and any unknown scope type throws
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
			return AssessmentVariableId.variableId(scope, variable.getId());
		}
		
		/**
		 * Builds the actual label questionnaire node.
		 * @return the label questionnaire node.
		 */
		@Override
		public Label build() {
			return new Label(this);
		}
		
	}

	/**
	 * Returns the associated label variable.
	 * @return the label variable.
	 */
	public AssessmentVariable getVariable() {
		return variable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<AssessmentVariable> getAllAssessmentVariables() {
		Collection<AssessmentVariable> allVariables = new LinkedList<>();
		// A label has no children, so the result is always just its own variable.
		allVariables.add(variable);
		for (QuestionnaireNode<?> nodes : this.getNodes()) {
			allVariables.addAll(nodes.getAllAssessmentVariables());
		}
		return allVariables;
	}
	
}
