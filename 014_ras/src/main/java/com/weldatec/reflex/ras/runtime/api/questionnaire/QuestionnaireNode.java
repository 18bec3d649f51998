package com.weldatec.reflex.ras.runtime.api.questionnaire;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainer;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainerImpl;
import com.weldatec.reflex.ras.runtime.api.common.Identifier;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The basis questionnaire node of a tree. The basic node defines a set of child nodes, a optional number, if displayed and
 * a token as well as a label. In form of an tree, this structure may be traversed to get all questions for a insurance product.
 */
public abstract class QuestionnaireNode<I extends Identifier> {
	
	private final I id;
	private final String number;
	private final String token;
	private final List<QuestionnaireNode<?>> nodes;
	
	protected QuestionnaireNode(I id, String number, String token, List<QuestionnaireNode<?>> nodes) {
		this.id = id;
		this.number = number;
		this.token = token;
		// The list is wrapped read-only, not copied, so callers that keep the original list can
		// still change it.
		this.nodes = Collections.unmodifiableList(nodes);
	}
	
	/**
	 * Returns the underlying id.
	 * @return the id.
	 */
	public final I getId() {
		return id;
	}
	
	/**
	 * Returns the number, possibly not present if not displayed in the questionnaire.
	 * @return the number.
	 */
	public Optional<String> getNumber() {
		// A null number means the node is not numbered. It comes back as Optional.absent() instead
		// of null.
		return Optional.fromNullable(number);
	}
	
	/**
	 * Returns the token.
	 * @return the token.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Returns all nodes. The collection may be empty <strong>but not null</strong>.
	 * @return all nodes.
	 */
	public final List<QuestionnaireNode<?>> getNodes() {
		return nodes;
	}
	
	/**
	 * Returns the label associated with this node.
	 * @return the label associated with this node.
	 */
	public abstract String getLabel();
	
	/**
	 * {@inheritDoc}
	 * Returns the display id followed by a potential display suffix and a number if set.
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		// Example: number "3" with id "q1" and hidden set prints "3) q1 (hidden)". Without a
		// number, the "3) " prefix is left out.
		if (getNumber().isPresent()) {
			builder.append(getNumber().get()).append(") ");
		}
		builder.append(getDisplayId());
		builder.append(getDisplaySuffix());
		return builder.toString();
	}
	
	protected String getDisplayId() {
		// By default the display text is the identifier's id string. Subclasses may override it to
		// show something shorter.
		return getId().getId();
	}
	
	/**
	 * Returns a suffix for display purpose.
	 * @return the suffix, may be empty but not <code>null</code>.
	 */
	protected String getDisplaySuffix() {
		return "";
	}
	
	/**
	 * Returns all assessment variables contained in this node or it's successors.
	 * @return the assessment variables.
	 */
	public abstract Collection<AssessmentVariable> getAllAssessmentVariables();

	/**
	 * The parent builder class for questionnaire nodes.
	 * @param <B> the concrete builder type.
	 */
	public abstract static class Builder<B extends Builder<B>> {
		
		private AssessmentVariable variable;
		private String number;
		private String token;
		/**
		 * Child builders are kept rather than built nodes, so children are only built when the
		 * parent is built, in the order they were added.
		 */
		private final List<Builder<?>> nodeBuilder = new LinkedList<>();
		
		protected Builder() {
		}
		
		/**
		 * This node is to be displayed in a questionnaire with {@code number}.
		 * @param number the number to set, not null or empty.
		 * @return the builder itself.
		 */
		public B number(String number) {
			// The number is not checked, so null or empty values pass through unchanged.
			this.number = number;
			return getThis();
		}
		
		/**
		 * Sets the token for this node.
		 * @param token the token to set.
		 * @return the builder itself.
		 */
		public B token(String token) {
			this.token = token;
			return getThis();
		}
		
		/**
		 * Sets the variable for this basic node.
		 * @param variable the variable.
		 * @return the builder itself.
		 */
		protected B variable(AssessmentVariable variable) {
			// Only the base builder reads this field, for getTags(). Subclasses keep their own
			// typed copy for building.
			this.variable = variable;
			return getThis();
		}
		
		/**
		 * Adds a single child node to this node.
		 * @param nodeBuilder the node to add.
		 * @return the builder itself.
		 */
		protected B addNode(Builder<?> nodeBuilder) {
			this.nodeBuilder.add(nodeBuilder);
			return getThis();
		}
		
		/**
		 * Adds a list of nodes as childs to this node.
		 * @param nodeBuilder the nodes to add.
		 * @return the builder itself.
		 */
		protected B addNodes(Collection<Builder<?>> nodeBuilder) {
			this.nodeBuilder.addAll(nodeBuilder);
			return getThis();
		}
		
		protected String getNumber() {
			return number;
		}
		
		protected String getToken() {
			return token;
		}
		
		protected List<QuestionnaireNode<?>> getNodes() {
			// Every call builds all child subtrees again, so calling it twice gives separate node
			// instances.
			List<QuestionnaireNode<?>> nodes = new LinkedList<QuestionnaireNode<?>>();
			for (Builder<?> builder : nodeBuilder) {
				nodes.add(builder.build());
			}
			return Collections.unmodifiableList(nodes);
		}
		
		/**
		 * Returns the concrete builder type.
		 * @return the builder itself.
		 */
		@SuppressWarnings("unchecked")
		private B getThis() {
			// This is safe only when each subclass binds B to its own type, as in Builder extends
			// QuestionnaireNode.Builder<Builder>.
			return (B) this;
		}
		
		/**
		 * Builds the specific questionnary node.
		 * @return the questionnaire node.
		 */
		public abstract QuestionnaireNode<?> build();

		public List<Builder<?>> getChildNodeBuilder() {
			// The view is read-only, but it reflects later addNode calls.
			return Collections.unmodifiableList(nodeBuilder);
		}

		public TagContainer getTags() {
			// Without a variable, for example on a factor node, this returns a new empty container
			// on each call, not a shared one.
			if (variable != null) return variable.getTags();	
			else return new TagContainerImpl();
		}
		
	}
	
}
