package com.weldatec.reflex.ras.rest.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Short helpers for sorting a list.<br>
 * <br>
 * Get instance via {@link #sort(List)}.
 */
public final class ListSorter<E> {
	private final List<E> list;
	
	/*
	 * public factory
	 */
	public static <E> ListSorter<E> sort(final List<E> list) {
		return new ListSorter<E>(list);
	}
	
	/*
	 * construction
	 */
	private ListSorter(final List<E> list) {
		this.list = list;
	}
	
	/*
	 * public API
	 */
	public List<E> by(final Comparator<E> comparator) {
		// Sorts a copy, leaving the given list in its original order.
		List<E> sortedList = new ArrayList<>();
		sortedList.addAll(list);
		
		// Collections.sort is stable, so elements the comparator calls equal keep their relative
		// order.
		Collections.sort(sortedList, comparator);
		
		return sortedList;
	}
}
