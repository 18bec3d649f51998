package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;

/**
 * Abstract superclass of data objects that are contained in a {@link DataMap}.
 */
public abstract class MappedData<T extends MappedData<T>> extends AbstractMetadataContainingModelObject {
	@JsonIgnore
	private String mappingKey;
	@JsonIgnore
	private DataMap<T> container;
	@JsonIgnore
	private DataProvider provider;

	/**
	 * Package-private: only DataMap binds an entry to its key and container.
	 */
	final void mappedBy(DataMap<T> container, String mappingkey) {
		this.container = container;
		this.mappingKey = mappingkey;
	}

	/**
	 * @return a unique key that identifies this data object inside the parent map
	 * @see #getContainer()
	 */
	protected final String getMappingKey() {
		return mappingKey;
	}

	/**
	 * @return the parent {@link DataMap} that contains this data object
	 */
	protected final DataMap<T> getContainer() {
		return container;
	}

	/**
	 * The provider is resolved lazily from the container and cached. It stays null while the entry
	 * is unbound, and once cached it does not change if the container's provider later changes.
	 */
	public final DataProvider getProvider() {
		if (provider == null && container != null) {
			provider = container.getProvider();
		}
		return provider;
	}
}
