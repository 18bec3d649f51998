package com.weldatec.reflex.ras.runtime.api.product;

import com.weldatec.reflex.ras.runtime.api.common.Identifier;
import com.weldatec.reflex.ras.runtime.api.variable.Scope;

/**
 * Denotes a product uniquely identified by an id.
 */
public class ProductId implements Identifier, Scope {
	
	private final String id;

	/**
	 * Constructs a new product id predefined with an id.
	 * @param id identifies a product uniquely.
	 */
	public ProductId(String id) {
		// The id is stored as given and is not checked for null.
		this.id = id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Scope.Type getType() {
		// Every product id scopes its variables to a product.
		return Scope.Type.PRODUCT;
	}
	
}
