package com.weldatec.reflex.ras.rest.model.paging;

import com.weldatec.reflex.ras.api.search.Paging;
import com.weldatec.reflex.ras.rest.model.AbstractModelObject;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.ModelConverter;

/**
 * Value object that contains parameters used to over a paged set of search results.
 *
 */
public final class Pagination extends AbstractModelObject {
	/**
	 * The derived fields are computed once, since all fields are final.
	 */
	private final int pageNumber;
	private final int pageSize;
	/** 0-based index of the page */
	private final int pageIndex;
	/** 0-based index of first result in the page */
	private final int offset;

	/**
	 * @param pageNumber 1-based page number
	 * @param pageSize the maximum number of results contained in each page
	 */
	public Pagination(int pageNumber, int pageSize) {
		if (pageNumber < 1) {
			throw new IllegalArgumentException("pageNumber must be equal to or greater than 1, but was:" + pageNumber);
		}
		if (pageSize < 1) {
			throw new IllegalArgumentException("pageSize must be equal to or greater than 1, but was:" + pageSize);
		}
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.pageIndex = pageNumber - 1;
		// The result offset is 0-based. For example, page 3 with size 20 gives index 2 and offset
		// 40. Large inputs can overflow int here without any check.
		this.offset = pageIndex * pageSize;
	}

	/**
	 * @return 1-based page number
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Converter convert() {
		return new Converter(this);
	}

	public static final class Converter implements ModelConverter<Pagination> {
		private final Pagination pagination;

		private Converter(Pagination pagination) {
			this.pagination = pagination;
		}

		/**
		 * Any runtime failure from the RAS Paging constructor is wrapped, so callers only see a
		 * ModelConversionException that names this pagination.
		 */
		public Paging toRASPaging() {
			try {
				return new Paging(pagination.offset, pagination.pageSize);
			} catch (RuntimeException e) {
				throw new ModelConversionException(pagination, e);
			}
		}
	}
}
