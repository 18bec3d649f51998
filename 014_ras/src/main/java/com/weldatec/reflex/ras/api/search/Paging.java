package com.weldatec.reflex.ras.api.search;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Paging parameters for retrieving results from the index step wise.
 *
 */
public class Paging {

	/**
	 * One value serves both as the default page size and as the upper limit, so raising it also
	 * enlarges the default page.
	 */
	private static final int MAX_AND_DEFAULT_PAGE_SIZE = 1000;

	/**
	 * Shared instance; isPagingEnabled in the search parameters compares against it by identity.
	 */
	public static final Paging DEFAULT_PAGING = new Paging(0, MAX_AND_DEFAULT_PAGE_SIZE);

	/** @deprecated Use {@link Paging#DEFAULT_PAGING} instead. */
	@Deprecated
	public static final Paging NO_PAGING = DEFAULT_PAGING;


	private final int offset;
	private final int maximumResultCount;

	@Deprecated
	public Paging(Integer offset, Integer maximumResultCount) {
		// Unboxes after the null checks so a null Integer fails with a clear message, not a bare
		// NullPointerException.
		this(checkNotNull(offset, "offset must not be null").intValue(), checkNotNull(maximumResultCount, "maximumResultCount must not be null").intValue());
	}

	public Paging(int offset, int maximumResultCount) {
		checkArgument(offset >= 0, "offset must be 0 or greater");
		// Page size must be 1 to 1000; for example 0 or 1001 is rejected with
		// IllegalArgumentException.
		checkArgument(maximumResultCount >= 1 && maximumResultCount <= MAX_AND_DEFAULT_PAGE_SIZE,
				"maximumResultCount must be between 1 and %s", MAX_AND_DEFAULT_PAGE_SIZE);
		this.offset = offset;
		this.maximumResultCount = maximumResultCount;
	}

	/** The offset in the index of the first result document to return. */
	public Integer getOffset() {
		return offset;
	}

	/** The maximum number of results to return. */
	public Integer getMaximumResultCount() {
		return maximumResultCount;
	}
}
