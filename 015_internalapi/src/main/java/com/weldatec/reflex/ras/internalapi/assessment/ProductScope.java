/*
 * Product-level variable context that redeclares equals in its contract.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;

public interface ProductScope extends NamedInternalApiObject,
        AssessmentVariableContext {
    @Override
    public boolean equals(Object obj);
}
