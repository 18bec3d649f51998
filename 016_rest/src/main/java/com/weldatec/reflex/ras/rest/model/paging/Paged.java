/*
 * Marks a model object that exposes paging information for its results.
 */
package com.weldatec.reflex.ras.rest.model.paging;

public interface Paged {

	Page getPage();

}
