/*
 * Declares an empty class with no state or behavior.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

public class TransformationContext {

}
