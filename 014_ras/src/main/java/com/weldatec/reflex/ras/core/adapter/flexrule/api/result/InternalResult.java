package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;

import org.apiguardian.api.API;

/**
 * Normally, there is no need to work with {@link InternalResult}. However, in some cases, that may be necessary.
 * Perform all operations with these results using the API methods defined here. Do not use the result classes directly,
 * as they may be subject to internal changes.
 */
@API(status = API.Status.MAINTAINED, since = "16.0.0")
public interface InternalResult extends Result {

    /**
     * Returns the type of risk covered for which this result is.
     * @return The type of risk covered descriptor for which this result was created.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    TypeOfRiskCovered getTypeOfRiskCovered();

    /**
     * @return Returns the current status of this result document.
     */
    @API(status = API.Status.DEPRECATED, since = "16.0.0")
    @Deprecated(since = "16.0.0", forRemoval = true)
    Status getStatus();

    /**
     * @return The tags applied to this result.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String[] getTags();

    /**
     * Returns whether this result was instantiated.
     * @return True if the result was instantiated.
     */
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    boolean isInstantiated();

    /**
     * Instantiates this result.
     * @param resultBuilder The class that should be used for instantiation.
     * @return The result, now instantiated
     */
    @SuppressWarnings("UnusedReturnValue")
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    InternalResult instantiate(String resultBuilder);

    /**
     * Invalidates this result document.
     */
    @API(status = API.Status.DEPRECATED, since = "16.0.0")
    @Deprecated(since = "16.0.0", forRemoval = true)
    void invalidate();

    /**
     * Creates a new result attribute of given name and value.
     * @param name The name of the result attribute to create.
     * @param value The value of the result attribute to create.
     */
    @SuppressWarnings("unchecked")
    @API(status = API.Status.DEPRECATED, since = "16.0.0")
    ResultAttribute createResultAttribute(String name, Object value);

    /**
     * Resets this result. Should be used with care.
     */
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    void reset();

    /**
     * The validity status of a result.
     */
    @Deprecated(since = "16.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "16.0.0")
    enum Status {
        /**
         * Status is deprecated for removal together with getStatus and invalidate, so new code
         * should not depend on these values.
         */
        VALID,
        INVALID
    }

}
