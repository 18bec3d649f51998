/*
 * Narrows ResultAttribute to Number, so any boxed numeric type, such as Integer or Double, can be
 * stored.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import org.apiguardian.api.API;

public interface NumberResultAttribute extends ResultAttribute<Number> {

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Number getValue();

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    void setValue(Number value);

}
