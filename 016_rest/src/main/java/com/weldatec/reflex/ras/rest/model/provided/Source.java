package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.Joiner;
import com.weldatec.reflex.ras.rest.common.validation.constraint.Required;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Each {@link ProvidedDataBlock} has a {@link Source} that helps to identify the source of the given data block. A source is
 * identified by its ID and type and may carry additional properties.
 *
 * @see ProvidedDataBlock
 * @see ProvidedDataBlock#getSource()
 */
public class Source extends AbstractMetadataContainingModelObject {

    /**
     * A source that signifies that the data has been changed due to executing the product change process.
     */
    public static final Source ProductChangeProcess = new Source("ProductChange", "RAS");

    /**
     * A source that signifies that the provenance of a {@link ProvidedDataBlock} is unknown.
     */
    public static final Source Unknwon = new Source("Unknown", "RAS");

    /**
     * The ID of the source, used for distinguishing data-providing parties of the same type.
     */
    @Required
    @JsonProperty("id")
    @JsonPropertyDescription("The ID of the source, used for distinguishing data-providing parties of the same type.")
    private String id;

    /**
     * The type of the source. This type should specify the general type of entity (role, system, ...) that provided the data.
     */
    @Required
    @JsonProperty("type")
    @JsonPropertyDescription("The type of the source. This type should specify the general type of entity (role, system, ...) that provided the data.")
    private String type;

    /**
     * Additional properties of the source besides its ID and type.
     */
    @JsonIgnore
    private final Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * No-argument constructor for Jackson.
     */
    private Source() {
    }

    public Source(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the ID and type joined as "id:type", skipping {@code null} parts.
     * @return the typed ID.
     */
    public String getTypedId() {
        // Example: id "a" and type "b" give "a:b". A null id gives ":b", and a null type gives
        // "a:". The colon is always present.
        return Joiner.on("").skipNulls().join(id, ":", type);
    }

    /**
     * Retrieves the value for the associated field.
     * @param name the name of the field to retrieve its value for.
     * @return the value of the field, or {@code null} if no value is found.
     */
    public Object get(String name) {
        // "id" and "type" take precedence, so additional properties with those names cannot be
        // read through this method.
        if ("id".equals(name)) {
            return this.id;
        } else if ("type".equals(name)) {
            return this.type;
        } else {
            return this.additionalProperties.get(name);
        }
    }

    /**
     * Retrieves the value for the associated field if it is of the given type.
     * @param name the name of the field to retrieve its value for.
     * @param valueType the expected type of the value.
     * @return the value of the field, or {@code null} if no value of the given type is found.
     */
    public <T> T get(String name, Class<T> valueType) {
        final Object value = get(name);
        // A value of the wrong type gives null rather than a ClassCastException.
        if (value == null || !valueType.isAssignableFrom(value.getClass())) {
            return null;
        } else {
            // Unchecked cast, made safe by the isAssignableFrom check above.
            return (T) value;
        }
    }

    @JsonAnyGetter
    private Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    private void setAdditionalProperty(String name, Object value) {
        // Receives every unknown JSON property. Repeated names overwrite, so the last value wins.
        this.additionalProperties.put(name, value);
    }

    public boolean matches(String typedId) {
        if (typedId == null) {
            return false;
        } else {
            // An exact, case-sensitive match against the "id:type" form, so a source with null
            // parts matches only the shortened form, such as ":b".
            return getTypedId().equals(typedId);
        }
    }
}
