/*
 * Mutable holder for one search request: language, search term, an optional exact-match term with
 * a flag to place that match first, and paging by offset and maximum page size. Unset fields stay
 * null, false or 0.
 */
package com.weldatec.reflex.ras.runtime.engine.search;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

public class SearchParameters {

	private Language language;

	private String searchTerm;

	private String perfectMatchSearchTerm;

	private boolean perfectMatchOnTop;

	/**
	 * Both paging values are stored as given with no range check, so negative or zero values reach
	 * whoever reads them.
	 */
	private int pagingOffset;

	private int pagingMaxPageSize;

	private KnowledgeBase knowledgeBase;

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public int getPagingOffset() {
		return pagingOffset;
	}

	public void setPagingOffset(int pagingOffset) {
		this.pagingOffset = pagingOffset;
	}

	public int getPagingMaxPageSize() {
		return pagingMaxPageSize;
	}

	public void setPagingMaxPageSize(int pagingMaxPageSize) {
		this.pagingMaxPageSize = pagingMaxPageSize;
	}

	public KnowledgeBase getKnowledgeBase() {
		return knowledgeBase;
	}

	public void setKnowledgeBase(KnowledgeBase knowledgeBase) {
		this.knowledgeBase = knowledgeBase;
	}

	public String getPerfectMatchSearchTerm() {
		// A null term comes back as an empty string, so callers can use it in string operations
		// without a null check.
		if (perfectMatchSearchTerm == null) {
			return "";
		}
		return perfectMatchSearchTerm;
	}

	public void setPerfectMatchSearchTerm(String perfectMatchSearchTerm) {
		this.perfectMatchSearchTerm = perfectMatchSearchTerm;
	}

	public void setPerfectMatchOnTop(boolean perfectMatchOnTop) {
		this.perfectMatchOnTop = perfectMatchOnTop;
	}

	public boolean isPerfectMatchOnTop() {
		return perfectMatchOnTop;
	}
}
