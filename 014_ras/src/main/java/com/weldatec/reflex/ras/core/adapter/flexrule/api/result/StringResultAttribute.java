/*
 * Narrows ResultAttribute to String values, so getValue and setValue take and return String
 * without casts.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import org.apiguardian.api.API;

public interface StringResultAttribute extends ResultAttribute<String> {

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String getValue();

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    void setValue(String value);

}
