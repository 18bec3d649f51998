/*
 * Gives product models their shared identity: an id, a caption and a constraints object, each
 * final and set once through a Jackson-bound constructor. Properties that match none of these
 * arrive as the "__raw" map and go to the superclass. Product extends it and adds riders.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.Map;

public class AbstractProduct extends RawFieldsContainer<AbstractProduct> {

    @JsonPropertyDescription("The id reference of the product.")
    public final String id;

    @JsonPropertyDescription("The translated name of the product.")
    public final String caption;

    @JsonPropertyDescription("The constraints of the product.")
    public final ProductConstraints constraints;

    public AbstractProduct(@JsonProperty("id") String id,
                           @JsonProperty("caption") String caption,
                           @JsonProperty("constraints") ProductConstraints constraints,
                           @JsonProperty("__raw") Map<String, Object> raw) {
        // The raw map is handed up before any field is set, as Java requires; subclasses such as
        // Product read it back through the inherited raw field when they build changed copies.
        super(raw);
        this.id = id;
        this.caption = caption;
        this.constraints = constraints;
    }
}
