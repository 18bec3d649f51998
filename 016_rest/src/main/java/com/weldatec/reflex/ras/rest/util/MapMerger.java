/*
 * Unions each key's value set from one map into a target map, creating target sets as needed.
 */
package com.weldatec.reflex.ras.rest.util;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Short helpers for merging maps.<br>
 * <br>
 * Get instance via {@link #merge(Map)}.
 */
public final class MapMerger<K, E> {
	
	private final Map<K, Set<E>> mapToMerge;
	
	/*
	 * public factory
	 */
	public static MapMerger<String, String> merge(
			final Map<String, Set<String>> mapToMerge) {
		return new MapMerger<String, String>(mapToMerge);
	}
	
	/*
	 * construction
	 */
	private MapMerger(final Map<K, Set<E>> mapToMerge) {
		this.mapToMerge = mapToMerge;
	}
	
	/*
	 * public API
	 */
	public void into(final Map<K, Set<E>> targetMap) {
		
		for (K key : mapToMerge.keySet()) {
			
			// A key missing from the target gets an empty insertion-ordered set. So a source key
			// mapped to null still appears in the target, with an empty set.
			if (! targetMap.containsKey(key)) {
				targetMap.put(key, new LinkedHashSet<E>());
			}
			
			Set<E> valuesToMerge = mapToMerge.get(key);
			
			if (valuesToMerge != null) {
				targetMap.get(key).addAll(valuesToMerge);
			}
		}
	}
}
