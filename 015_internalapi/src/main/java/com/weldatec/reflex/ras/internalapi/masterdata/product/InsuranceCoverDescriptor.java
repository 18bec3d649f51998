/*
 * Describes one insurance cover: its name, the type of risk it covers, its product attributes, the
 * ids of the flex rules attached to it and its translations keyed by language. All references are
 * stored as passed in, without copying. Only getFlexRuleIds wraps its value in a read-only view.
 * Equality and hashing combine the parent's result with the flex rule ids, product attributes and
 * type of risk covered. Translations are left out, so two covers that differ only in their
 * translations are equal. getDefaultTranslation returns the cover's name.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TypeOfRiskCoveredDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InsuranceCoverDescriptor extends AbstractModelDescriptor implements TranslationSupport {
	/**
	 * Stores each argument as given; the fields are declared after the constructor, which is legal
	 * since final fields only need assigning before it returns.
	 */
	public InsuranceCoverDescriptor(String insuranceCoverName, TypeOfRiskCoveredDescriptor typeOfRiskCovered, Set<ProductAttributeDescriptor> productAttributes, List<String> flexRuleIds,
			Map<String, TranslationDescriptor> availableTranslations) {
		super(insuranceCoverName);
		this.typeOfRiskCovered = typeOfRiskCovered;
		this.productAttributes = productAttributes;
		this.flexRuleIds = flexRuleIds;
		this.availableTranslations = availableTranslations;
	}

	private static final long serialVersionUID = 1L;
	private final TypeOfRiskCoveredDescriptor typeOfRiskCovered;
	private final Set<ProductAttributeDescriptor> productAttributes;
	private final List<String> flexRuleIds;
	private final Map<String, TranslationDescriptor> availableTranslations;

	/**
	 * @return the productAttributes
	 */
	public Set<ProductAttributeDescriptor> getProductAttributes() {
		// Returns the stored set itself with no read-only wrapper, unlike getFlexRuleIds.
		return productAttributes;
	}

	/**
	 * @return the typeOfRiskCovered
	 */
	public TypeOfRiskCoveredDescriptor getTypeOfRiskCovered() {
		return typeOfRiskCovered;
	}

	/**
	 * @return the flexRuleIds
	 */
	public List<String> getFlexRuleIds() {
		// Collections.unmodifiableList throws NullPointerException when flexRuleIds is null,
		// although hashCode and equals accept a null value.
		return Collections.unmodifiableList(flexRuleIds);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// With parent hash h, flex ids f, attributes p and risk type t the result is
		// ((h*31+f)*31+p)*31+t, a null field counting as 0; availableTranslations is not included.
		result = prime * result + ((flexRuleIds == null) ? 0 : flexRuleIds.hashCode());
		result = prime * result + ((productAttributes == null) ? 0 : productAttributes.hashCode());
		result = prime * result + ((typeOfRiskCovered == null) ? 0 : typeOfRiskCovered.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		InsuranceCoverDescriptor other = (InsuranceCoverDescriptor) obj;
		// Each field is compared null-safely: both null match, one null is a mismatch, otherwise
		// the field's equals decides; order of the flex rule ids matters because List.equals is
		// positional.
		if (flexRuleIds == null) {
			if (other.flexRuleIds != null)
				return false;
		} else if (!flexRuleIds.equals(other.flexRuleIds))
			return false;
		if (productAttributes == null) {
			if (other.productAttributes != null)
				return false;
		} else if (!productAttributes.equals(other.productAttributes))
			return false;
		if (typeOfRiskCovered == null) {
			if (other.typeOfRiskCovered != null)
				return false;
		} else if (!typeOfRiskCovered.equals(other.typeOfRiskCovered))
			return false;
		return true;
	}

	@Override
	public Map<String, TranslationDescriptor> getTranslations() {
		return availableTranslations;
	}

	@Override
	public String getDefaultTranslation() {
		return getName();
	}
}
