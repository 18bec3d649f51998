/*
 * Groups a set of insurance product descriptors under a name together with a list of flex rule
 * ids. Both getters return read-only views of the stored collections. hasProduct searches the set
 * by product name. Equality and hashing combine the parent's result with both collections.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class InsuranceProductCollectionDescriptor extends AbstractModelDescriptor {

	private final Set<InsuranceProductDescriptor> insuranceProducts;
	private final List<String> flexRuleIds;

	public InsuranceProductCollectionDescriptor(String insuranceProductCollectionName, Set<InsuranceProductDescriptor> insuranceProducts, List<String> flexRuleIds) {
		super(insuranceProductCollectionName);
		this.insuranceProducts = insuranceProducts;
		this.flexRuleIds = flexRuleIds;
	}

	public Set<InsuranceProductDescriptor> getInsuranceProducts() {
		// Read-only view backed by the stored set; a null set makes Collections.unmodifiableSet
		// throw NullPointerException.
		return Collections.unmodifiableSet(insuranceProducts);
	}

	public List<String> getFlexRuleIds() {
		return Collections.unmodifiableList(flexRuleIds);
	}

	/**
	 * Linear scan over the products comparing names with equals, stopping at the first match; an
	 * empty set returns false.
	 */
	public boolean hasProduct(String productName) {
		boolean contained = false;
		for (InsuranceProductDescriptor product : insuranceProducts) {
			if (product.getName().equals(productName)) {
				contained = true;
				break;
			}
		}
		return contained;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// With parent hash h, flex ids f and products s the result is (h*31+f)*31+s, a null field
		// counting as 0.
		result = prime * result + ((flexRuleIds == null) ? 0 : flexRuleIds.hashCode());
		result = prime * result + ((insuranceProducts == null) ? 0 : insuranceProducts.hashCode());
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
		InsuranceProductCollectionDescriptor other = (InsuranceProductCollectionDescriptor) obj;
		// Null-safe field comparison; the product sets compare by Set.equals, so element order
		// does not matter while flex rule order does.
		if (flexRuleIds == null) {
			if (other.flexRuleIds != null)
				return false;
		} else if (!flexRuleIds.equals(other.flexRuleIds))
			return false;
		if (insuranceProducts == null) {
			if (other.insuranceProducts != null)
				return false;
		} else if (!insuranceProducts.equals(other.insuranceProducts))
			return false;
		return true;
	}

}
