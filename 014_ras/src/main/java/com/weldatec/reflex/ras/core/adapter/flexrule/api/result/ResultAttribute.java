package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import org.apiguardian.api.API;

/**
 * A result attribute represents a single named attribute inside of a result document.
 */
public interface ResultAttribute<T> {

    /**
     * Back-reference to the result that holds this attribute.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Result getParentResult();

    /**
     * @return The value of this result attribute.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    T getValue();

    /**
     * Sets the value of this result attribute.
     *
     * @param value The new value.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    void setValue(T value);

    /**
     * @return The name of this result attribute.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String getName();

    /**
     * Tests whether this result attribute is of given descriptor.
     *
     * @param desc The descriptor to test this result attribute against.
     * @return <code>true</code> if this result attribute is of given descriptor.
     */
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    boolean isOfDescriptorType(ResultAttributeDescriptor desc);

    /**
     * @return The translation placeholders of this result attribute.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    TranslationPlaceholder[] getTranslationPlaceholders();

    /**
     * Creates a copy of this result attribute with values.
     * @return The copy
     */
    @SuppressWarnings("unchecked")
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    ResultAttribute createCopy();

}
