/*
 * Narrows ResultAttribute to String values; it has the same value type as StringResultAttribute
 * but is a separate interface.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import org.apiguardian.api.API;

public interface KeyResultAttribute extends ResultAttribute<String> {

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String getValue();

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    void setValue(String value);
}
