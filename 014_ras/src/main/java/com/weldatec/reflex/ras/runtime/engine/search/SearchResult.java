package com.weldatec.reflex.ras.runtime.engine.search;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

/**
 * represents the result of a search
 *
 * @param <T> the document type
 */
public class SearchResult<T> {

	/**
	 * the total number of hits, required for pagination
	 */
	public final int totalNumberOfHits;

	/**
	 * the hits of this page
	 */
	public final Collection<T> documents;

	/**
	 * optional perfect match hit
	 */
	public final Optional<T> perfectMatch;

	/**
	 * Documents must not be null; perfectMatch is not checked, so callers should pass
	 * Optional.empty() rather than null.
	 */
	public SearchResult(int totalNumberOfHits, Collection<T> documents, Optional<T> perfectMatch) {
		super();

		Objects.requireNonNull(documents);

		this.totalNumberOfHits = totalNumberOfHits;
		// Wraps without copying, so later changes to the caller's collection show through this
		// read-only view.
		this.documents = Collections.unmodifiableCollection(documents);
		this.perfectMatch = perfectMatch;
	}
}
