package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.weldatec.reflex.ras.rest.common.collection.Emptiable;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Contains a set of {@link MappedData} objects that are arranged in a map
 * for identification of each object by a key value.
 *
 * @param T the type of MappedData objects that are contained in the map
 */
public abstract class DataMap<T extends MappedData<T>> extends AbstractMetadataContainingModelObject implements Emptiable {
	@JsonIgnore
	private final Map<String, T> map;

	/**
	 * The provider is the back side of a Jackson managed reference. It is not written out and is
	 * set when the owning object is deserialized.
	 */
	@JsonBackReference("provider")
	private DataProvider provider;

	protected DataMap() {
		// LinkedHashMap keeps the JSON key order when the map is serialized again.
		this.map = new LinkedHashMap<>();
	}

	/**
	 * Each unknown JSON property becomes one entry. The entry is bound to its key and to this
	 * container before it is stored, and a repeated key replaces the earlier entry.
	 */
	@JsonAnySetter
	protected void put(String mappingKey, T mappedData) {
		mappedData.mappedBy(this, mappingKey);
		map.put(mappingKey, mappedData);
	}

	/**
	 * The map is serialized as this object's whole JSON form, which is why the field itself is
	 * ignored.
	 */
	@JsonValue
	private Map<String, T> getMap() {
		return map;
	}

	protected final T get(String mappingKey) {
		return map.get(mappingKey);
	}

	protected final Collection<T> values() {
		return map.values();
	}

	protected final Set<String> keySet() {
		return map.keySet();
	}

	protected final Set<Map.Entry<String, T>> entrySet() {
		return map.entrySet();
	}

	@Override
	public final boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public final void clear() {
		map.clear();
	}

	protected final DataProvider getProvider() {
		return provider;
	}

	public void setProvider(DataProvider provider) {
		this.provider = provider;
	}
}
