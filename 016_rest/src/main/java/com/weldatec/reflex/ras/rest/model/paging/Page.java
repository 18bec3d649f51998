/*
 * Immutable paging result holding a 1-based page number, the page size and the total result count,
 * with the page count derived once in the constructor. Navigation methods build new Page objects
 * with the same size and total, and return null when there is no next or previous page.
 */
package com.weldatec.reflex.ras.rest.model.paging;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;

/**
 * Value object that stores paging information.
 */
public final class Page extends AbstractMetadataContainingModelObject {

	@JsonProperty("number")
	@JsonPropertyDescription("The number of the page.")
	private int number;

	@JsonProperty("size")
	@JsonPropertyDescription("The size of the page, specifying the maximum number of results on the page.")
	private int size;

	@JsonProperty("totalResults")
	@JsonPropertyDescription("The total number of available results.")
	private int totalResults;

	@JsonProperty("totalPages")
	@JsonPropertyDescription("The total number of available pages.")
	private int totalPages;

	/**
	 * @param number the 1-based number of the page
	 * @param size the total number of results per page
	 * @param totalResults the total number of resuts across all pages
	 */
	public Page(int number, int size, int totalResults) {
		if (number < 1) {
			throw new IllegalArgumentException("number must be equal to or greater than 1, but was:" + number);
		}
		if (size < 1) {
			throw new IllegalArgumentException("size must be equal to or greater than 1, but was:" + size);
		}
		if (totalResults < 0) {
			throw new IllegalArgumentException("totalResults must not be negative but was:" + totalResults);
		}
		this.number = number;
		this.size = size;
		this.totalResults = totalResults;
		// With no results there is still one page, so page 1 is valid and not out of bounds.
		if (totalResults == 0) {
			this.totalPages = 1;
		} else {
			// Ceiling division: 25 results at size 10 gives 2 + signum(5) = 3 pages, while 20
			// results gives 2 + 0 = 2.
			this.totalPages = (totalResults / size) + Integer.signum(totalResults % size);
		}
	}

	private Page() { }

	public int getNumber() {
		return number;
	}

	public int getSize() {
		return size;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public boolean hasNext() {
		return number < totalPages;
	}

	public Page next() {
		if (! hasNext()) {
			return null;
		}
		return new Page(number + 1, size, totalResults);
	}

	public boolean hasPrevious() {
		// Page 1 is the only page without a previous one; numbers above totalPages still report a
		// previous page.
		return number != 1;
	}

	public Page previous() {
		if (! hasPrevious()) {
			return null;
		}
		return new Page(number - 1, size, totalResults);
	}

	public Page last() {
		return new Page(totalPages, size, totalResults);
	}

	/**
	 * True when a requested number lies past the last page, such as page 5 of 3; the constructor
	 * does not check the number against the page count.
	 */
	public boolean isOutOfBounds() {
		return number > totalPages;
	}
}
