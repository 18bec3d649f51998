/*
 * Holds a non-empty list of product names and an application form, and builds Application objects
 * that present the descriptor as an InsuranceProduct. An Application answers getName, getId and
 * getScopedId with the descriptor's name and reports an empty cover list. Every other product
 * operation shown, except getAsScope, throws UnsupportedOperationException. getAsScope returns a
 * new ApplicationScopeImpl on each call. That scope is always GLOBAL, and its equality and hash
 * depend only on the name, so separate scope instances with the same name compare equal.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.ProductScope;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * InsuranceProduct specific Application
 */
public class ApplicationDescriptor extends AbstractModelDescriptor {

	private final List<String> products = new LinkedList<>();
	private final ApplicationFormDescriptor applicationForm;

	public ApplicationDescriptor(String name, List<String> products, ApplicationFormDescriptor applicationFormDescriptor) {
		super(name);
		// requireNonNull throws NullPointerException for a null list, and checkArgument throws
		// IllegalArgumentException for an empty one, so the descriptor always holds at least one
		// product name.
		Preconditions.checkArgument(!Objects.requireNonNull(products).isEmpty());
		Preconditions.checkNotNull(applicationFormDescriptor);

		// Copies the elements into the descriptor's own LinkedList, so later changes to the
		// caller's list do not reach this descriptor.
		this.products.addAll(products);
		this.applicationForm = applicationFormDescriptor;
	}


	public List<String> getProducts() {
		// Returns a read-only view backed by the internal list; callers cannot add or remove names
		// through it.
		return Collections.unmodifiableList(products);
	}

	public ApplicationFormDescriptor getApplicationForm() {
		return applicationForm;
	}


	/**
	 * Each call makes a new Application bound to this descriptor instance, which is how its
	 * methods reach ApplicationDescriptor.this.getName().
	 */
	public Application create() {
		return new Application();
	}

	public class Application implements InsuranceProduct {

		@Override
		public List<InsuranceCover> getInsuranceCovers() {
			// Returns an immutable empty list rather than throwing, so callers that iterate over
			// covers see none.
			return Collections.emptyList();
		}

		@Override
		public InsuranceCover getCover(String torcId) {
			throw new UnsupportedOperationException();
		}

		@Override
		public InsuranceCover addInsuranceCover(String name, String torcName, List<String> flexRuleNames) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addInsuranceCover(InsuranceCover cover) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addRider(InsuranceProduct rider) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<InsuranceProduct> getRiders() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setFlexRuleIds(List<String> flexRuleIds) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getSelectedQuestionScenario() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void resetResultGraph() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Optional<InsuranceProduct> getParent() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasCover(String torcId) {
			throw new UnsupportedOperationException();
		}

		@Override
		public InsuranceProduct getRider(String name) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void deleteResults() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasRider(String name) {
			throw new UnsupportedOperationException();
		}


		@Override
		public ProductScope getAsScope() {
			// A fresh scope is built on every call; code comparing scopes must use equals, which
			// matches on name, not identity.
			return new ApplicationScopeImpl();
		}

		@Override
		public ResultGraph getResultGraph() {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<String> getFlexRuleIds() {
			throw new UnsupportedOperationException();
		}

		@Override
		public FlexRuleContainingObject.ExecutionLevel getExecutionLevel() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getName() {
			// getName, getId and getScopedId all return the same descriptor name, so the id is not
			// made unique per scope.
			return ApplicationDescriptor.this.getName();
		}

		@Override
		public String getId() {
			return ApplicationDescriptor.this.getName();
		}

		@Override
		public String getScopedId() {
			return ApplicationDescriptor.this.getName();
		}

		@Override
		public Set<Message> getMessages() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<Subject> getSubjects() {
			throw new UnsupportedOperationException();
		}

		@Override
		public TranslationPlaceholder[] getTranslationPlaceholders() {
			throw new UnsupportedOperationException();
		}


		@Override
		public boolean hasAggregatedResult() {
			throw new UnsupportedOperationException();
		}

		@Override
		public AggregatedResult getAggregatedResult() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void assignAggregatedResult(AggregatedResult result) {
			throw new UnsupportedOperationException();
		}

		public class ApplicationScopeImpl implements ProductScope {

			@Override
			public String getName() {
				return ApplicationDescriptor.this.getName();
			}

			@Override
			public <T> T adapt(Class<T> type) {
				// Returns this scope cast to the requested type; a type that ApplicationScopeImpl
				// does not extend or implement makes Class.cast throw ClassCastException.
				return type.cast(this);
			}

			@Override
			public Variable.Scope getScope() {
				// The scope is fixed at GLOBAL regardless of the descriptor's products.
				return Variable.Scope.GLOBAL;
			}

			@Override
			public int hashCode() {
				// Hash uses only the name, consistent with equals below; a null name hashes to 0.
				return Objects.hashCode(this.getName());
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				// Exact class match is required, so subclasses never equal this scope; two scopes
				// from different descriptors that share a name still compare equal.
				if (getClass() != obj.getClass())
					return false;
				ApplicationScopeImpl other = (ApplicationScopeImpl) obj;
				return Objects.equals(this.getName(), other.getName());
			}

			@Override
			public TranslationPlaceholder[] getTranslationPlaceholders() {
				// Delegates to the enclosing Application, whose getTranslationPlaceholders throws
				// UnsupportedOperationException, so this call throws as well.
				return Application.this.getTranslationPlaceholders();
			}

		}
	}
}
