/*
 * Represents one form group within an insurance product, optionally nested under a parent form
 * group context. Ids are derived from the product name and the form group id. Equality and hashing
 * use only those two values, so the parent and the subsection flag do not affect equality. Tags
 * are not supported: instantiateTag does nothing and getTags always throws
 * UnsupportedOperationException.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.context;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.internalapi.assessment.context.FormGroupContext;

import java.util.Set;

/**
 * Form group context identified by its product and form group id.
 */

public class FormGroupContextImpl implements FormGroupContext{

	private final String formGroupId;
	private final InsuranceProduct product;
	private final FormGroupContext parentContext;
	private final boolean includedAsSubsection;

	public FormGroupContextImpl(String formGroupId, InsuranceProduct product, FormGroupContext parentContext, boolean includedAsSubsection) {
		super();
		// Both checks throw IllegalArgumentException, so every instance has a non-empty form group
		// id and a product, while the parent may be null.
		if (Strings.isNullOrEmpty(formGroupId)) {
			throw new IllegalArgumentException("formGroupId must not be null or empty");
		}
		if (product == null) {
			throw new IllegalArgumentException("product must not be null");
		}
		this.formGroupId = formGroupId;
		this.product = product;
		this.parentContext = parentContext;
		this.includedAsSubsection = includedAsSubsection;
	}

	@Override
	public String getId() {
		// With product name P and form group id G this gives "FormGroup_P_G", while getScopedId
		// gives "P.G".
		return "FormGroup_" + product.getName() + "_" + formGroupId;
	}

	public Optional<FormGroupContext> getParentContext() {
		// A null parent yields Optional.absent() rather than null.
		return Optional.fromNullable(parentContext);
	}

	public String getFormGroupId() {
		return formGroupId;
	}

	@Override
	public InsuranceProduct getProduct() {
		return product;
	}

	/**
	 * Read from the product on each call, so it follows whatever scenario the product currently
	 * has selected.
	 */
	public String getQuestionScenario() {
		return product.getSelectedQuestionScenario();
	}

	@Override
	public void instantiateTag(TagFact tagFact) {
		// tags are not kept by this context
	}

	@Override
	public Set<Tag> getTags() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isIncludedAsSubsection() {
		return includedAsSubsection;
	}

	@Override
	public String getName() {
		return getFormGroupId();
	}

	public String getScopedId() {
		return product.getName() + "." + getName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((formGroupId == null) ? 0 : formGroupId.hashCode());
		result = prime * result + ((product == null) ? 0 : product.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FormGroupContextImpl other = (FormGroupContextImpl) obj;
		if (formGroupId == null) {
			if (other.formGroupId != null)
				return false;
		} else if (!formGroupId.equals(other.formGroupId))
			return false;
		if (product == null) {
			if (other.product != null)
				return false;
		} else if (!product.equals(other.product))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Uses the product's toString rather than its name, so this text can differ from
		// getScopedId.
		return String.format("%s.%s", product, formGroupId);
	}
}
