/*
 * Narrows ResultAttribute to java.util.Date values, so getValue and setValue take and return Date
 * without casts.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import java.util.Date;

import org.apiguardian.api.API;

public interface DateResultAttribute extends ResultAttribute<Date> {

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Date getValue();

    @Override
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    void setValue(Date value);

}
