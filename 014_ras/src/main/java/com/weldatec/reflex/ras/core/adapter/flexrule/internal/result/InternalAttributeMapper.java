/*
 * Turns an internal result attribute into the matching flex rule API wrapper by checking its
 * runtime type in a fixed order: number, string, boolean, date, then key. Result wrappers call it
 * whenever they hand an attribute out to flex rules.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.BooleanResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.DateResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.KeyResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.NumberResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.StringResultAttribute;

public class InternalAttributeMapper {
    static ResultAttribute createFromInternal(com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute internalResultAttribute) {
        // A null input gives null rather than an exception, so callers can pass on an attribute
        // lookup that found nothing.
        if (internalResultAttribute == null) {
            return null;
        }

        // Order matters if an internal object implements more than one attribute interface: the
        // first match wins.
        if (internalResultAttribute instanceof  NumberResultAttribute) {
            return new NumberResultAttributeImpl((NumberResultAttribute) internalResultAttribute);
        } else if (internalResultAttribute instanceof StringResultAttribute) {
            return new StringResultAttributeImpl((StringResultAttribute) internalResultAttribute);
        } else if (internalResultAttribute instanceof BooleanResultAttribute) {
            return new BooleanResultAttributeImpl((BooleanResultAttribute) internalResultAttribute);
        } else if (internalResultAttribute instanceof DateResultAttribute) {
            return new DateResultAttributeImpl((DateResultAttribute) internalResultAttribute);
        } else if (internalResultAttribute instanceof KeyResultAttribute) {
            return new KeyResultAttributeImpl((KeyResultAttribute) internalResultAttribute);
        } else {
            // Any other attribute type is rejected with IllegalArgumentException naming its class.
            throw new IllegalArgumentException("Can not create flex rule api object of class " + internalResultAttribute.getClass().toString());
        }
    }
}
