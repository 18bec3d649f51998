/**
 * Marks the runtime package, home of the Spring wiring class, as deprecated.
 */
@Deprecated
package com.weldatec.reflex.ras.runtime;
