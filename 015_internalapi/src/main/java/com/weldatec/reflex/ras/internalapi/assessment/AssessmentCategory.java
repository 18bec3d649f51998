/*
 * A named assessment category that also carries a display label.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;

public interface AssessmentCategory extends NamedInternalApiObject {

	String getLabel();
}
