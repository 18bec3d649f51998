/*
 * Narrows ResultAttribute to Boolean values, so getValue and setValue take and return Boolean
 * without casts.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import org.apiguardian.api.API;

public interface BooleanResultAttribute extends ResultAttribute<Boolean> {

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Boolean getValue();

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    void setValue(Boolean value);

}
