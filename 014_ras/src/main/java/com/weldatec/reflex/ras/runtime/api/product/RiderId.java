package com.weldatec.reflex.ras.runtime.api.product;

import com.weldatec.reflex.ras.runtime.api.common.Identifier;
import com.weldatec.reflex.ras.runtime.api.variable.Scope;

/**
 * Denotes a insurance rider uniquely identified by an id.
 */
public class RiderId implements Identifier, Scope{
	
	private final String id;
	
	/**
	 * Constructs a new insurance rider id predefined with an id.
	 * @param id the id,
	 */
	public RiderId(String id) {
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
		// A rider reports the PRODUCT scope type, the same as ProductId, so scope type alone does
		// not tell a rider from a product.
		return Scope.Type.PRODUCT;
	}

}
