/*
 * Pairs an internal result with an insurance product that may be absent, so one converter entry
 * point serves results with and without a product.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;

public class ResultForProduct {

	private final Optional<InsuranceProduct> product;

	private final Result result;

	public ResultForProduct(Result result, InsuranceProduct product) {
		super();
		// A null product becomes an absent Optional, so getProduct never returns null.
		this.product = Optional.fromNullable(product);
		this.result = result;
	}

	public ResultForProduct(Result result) {
		this(result, null);
	}

	public Optional<InsuranceProduct> getProduct() {
		return this.product;
	}

	public Result getResult() {
		return this.result;
	}

}
