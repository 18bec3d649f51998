/*
 * Declares no members; it only types the context argument of mapper calls.
 */
package com.weldatec.reflex.ras.runtime.engine.search;

public interface SearchResultMappingContext {

}
