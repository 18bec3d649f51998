/*
 * Collects elements from several lists, through chained allOf calls, into an internal buffer, then
 * copies that buffer into a caller-given list. withoutDuplicates only sets a flag that into reads
 * at copy time. The static varargs concat skips the buffer and appends straight into the target.
 */
package com.weldatec.reflex.ras.rest.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Short helpers for concatenating lists.<br>
 * <br>
 * Get instance via {@link #concat(Class)}.
 * 
 * @param <E> list element type
 */
public final class ListConcatenator<E> {
	
	/**
	 * Holds elements in the order of the allOf calls.
	 */
	private final List<E> tempList = new ArrayList<>();
	private boolean withoutDuplicates;
	
	/*
	 * public factory
	 */
	@SafeVarargs
	public static <E> List<E> concat(final List<E> targetList,
			final List<? extends E>... additionalLists) {
		// Appends in argument order into targetList itself and returns that same list.
		for (List<? extends E> additionalList : additionalLists) {
			targetList.addAll(additionalList);
		}
		return targetList;
	}
	
	/**
	 * listElementType only fixes E for the chain.
	 */
	public static <E> ListConcatenator<E> concat(
			final Class<E> listElementType) {
		return new ListConcatenator<E>();
	}
	
	/*
	 * construction
	 */
	private ListConcatenator() {
		; // NOP
	}
	
	/*
	 * public API
	 */
	public ListConcatenator<E> allOf(final List<? extends E> additionalList) {
		tempList.addAll(additionalList);
		return this;
	}
	
	public ListConcatenator<E> withoutDuplicates() {
		withoutDuplicates = true;
		return this;
	}
	
	public List<E> into(final List<E> targetList) {
		if (withoutDuplicates) {
			// A HashSet removes equal elements, but their order then follows hash iteration: [b,
			// a, b] adds two elements in unspecified order.
			Set<E> tempSet = new HashSet<>();
			tempSet.addAll(tempList);
			targetList.addAll(tempSet);
		} else {
			targetList.addAll(tempList);
		}
		
		return targetList;
	}
	
	public List<E> intoNewArrayList() {
		return into(new ArrayList<E>());
	}
	
}
