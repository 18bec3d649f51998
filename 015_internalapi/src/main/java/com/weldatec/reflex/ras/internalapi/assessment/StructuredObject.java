/*
 * Declares a named internal API object that exposes the variable context it belongs to.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;

public interface StructuredObject extends NamedInternalApiObject {
    AssessmentVariableContext getContext();
}
