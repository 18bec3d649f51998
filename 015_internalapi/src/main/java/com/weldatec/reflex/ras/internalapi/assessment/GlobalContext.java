/*
 * Marker type for the global variable context; it adds no members.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;

public interface GlobalContext extends NamedInternalApiObject,
		AssessmentVariableContext {

}
