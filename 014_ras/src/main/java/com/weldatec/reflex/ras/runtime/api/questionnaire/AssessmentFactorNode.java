package com.weldatec.reflex.ras.runtime.api.questionnaire;

import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.runtime.api.factor.AssessmentFactorId;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Represents an assessment factor node in a questionnaire structure. It holds factor specific information
 * and a list of nodes.
 */
public class AssessmentFactorNode extends StructuringQuestionnaireNode<AssessmentFactorId> {

	private final AssessmentFactor factor;
	
	private AssessmentFactorNode(Builder builder) {
		// The id comes from the factor, so factor(...) must be set before build() or buildId
		// throws a NullPointerException. Factor nodes never carry a number, and the child builders
		// are built here, recursively.
		super(builder.buildId(), null, builder.getToken(), builder.getNodes());
		this.factor = builder.factor;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return factor.getLabel();
	}
	
	/**
	 * Returns the assessment factor.
	 * @return the assessment factor.
	 */
	public AssessmentFactor getFactor() {
		return factor;
	}

	/**
	 * The concrete builder for assessment factor nodes.
	 */
	public static class Builder extends QuestionnaireNode.Builder<Builder> {
		
		private AssessmentFactor factor;
		
		/**
		 * Sets the associated assessment factor.
		 * @param factor the factor.
		 * @return the builder itself.
		 */
		public Builder factor(AssessmentFactor factor) {
			this.factor = factor;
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
		
		private AssessmentFactorId buildId() {
			// The node id reuses the factor's own id string unchanged.
			return new AssessmentFactorId(factor.getId());
		}
		
		/**
		 * Builds the corresponding assessment factor node.
		 */
		@Override
		public AssessmentFactorNode build() {
			return new AssessmentFactorNode(this);
		}
		
	}

	/**
	 * A factor node has no variable of its own, so only the children's variables are collected,
	 * depth first in child order.
	 */
	@Override
	public Collection<AssessmentVariable> getAllAssessmentVariables() {
		Collection<AssessmentVariable> allVariables = new LinkedList<>();
		for (QuestionnaireNode<?> childNode : this.getNodes()) {
			allVariables.addAll(childNode.getAllAssessmentVariables());
		}
		return allVariables;
	}
	
}
