/*
 * Immutable holder for one callback URL, which Jackson builds through the annotated constructor.
 * Equality, hash code and string form all depend only on that URL value, which may be null.
 */
package com.weldatec.reflex.cep.service.assessment.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

@ApiModel(description = "Model for a CallbackUrl.")
public final class CallbackUrl {

    /**
     * Holds a null URL, so equals() treats it as equal to any other CallbackUrl whose URL is null.
     */
    public final static CallbackUrl EMTPY = new CallbackUrl(null);

    public final String callbackUrl;

    public CallbackUrl(@JsonProperty("callbackUrl") final String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final CallbackUrl that = (CallbackUrl) o;
        return Objects.equals(callbackUrl, that.callbackUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(callbackUrl);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("callbackUrl", callbackUrl).toString();
    }

}
