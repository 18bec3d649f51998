/*
 * Models a product as described in the knowledge base. It adds a list of riders to the id, caption
 * and constraints that AbstractProduct holds, along with unmatched JSON properties under "__raw".
 * Instances are immutable: each with-method copies the other four values into a new Product.
 * Equality, hashing and toString cover all five values, inherited ones included.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import io.swagger.annotations.ApiModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@ApiModel(description = "Model for a Product as it is represented in the knowledge base.")
public final class Product extends AbstractProduct {

    @JsonPropertyDescription("The riders of the product.")
    public final List<Rider> riders;

    /**
     * Built in code, so it holds a null id; required = true on id affects only JSON binding, not
     * direct construction.
     */
    public static final Product EMPTY = new Product(null, null, null, null, null);

    public Product(@JsonProperty(value = "id", required = true) String id,
                   @JsonProperty("caption") String caption,
                   @JsonProperty("constraints") ProductConstraints constraints,
                   @JsonProperty("riders") List<Rider> riders,
                   @JsonProperty("__raw") Map<String, Object> raw) {
        // Passes id, caption, constraints and raw to AbstractProduct and sets only riders here.
        super(id, caption, constraints, raw);
        this.riders = riders;
    }

    /**
     * Passes the same constraints, riders list and raw map to the copy; none of them is copied.
     */
    public Product withId(final String id) {
        return new Product(id, this.caption, this.constraints, this.riders, this.raw);
    }

    public Product withCaption(final String caption) {
        return new Product(this.id, caption, this.constraints, this.riders, this.raw);
    }

    public Product withConstraints(final ProductConstraints constraints) {
        return new Product(this.id, this.caption, constraints, this.riders, this.raw);
    }

    /**
     * The list is stored as given, with no copy.
     */
    public Product withRiders(final List<Rider> riders) {
        return new Product(this.id, this.caption, this.constraints, riders, this.raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final Product product = (Product) o;
        // Compares the inherited fields as well as riders. Riders compare by list order, so the
        // same riders in a different order make the products unequal.
        return Objects.equals(this.id, product.id)
                && Objects.equals(this.caption, product.caption)
                && Objects.equals(this.constraints, product.constraints)
                && Objects.equals(this.riders, product.riders)
                && Objects.equals(this.raw, product.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.caption, this.constraints, this.riders, this.raw);
    }

    @Override
    public String toString() {
        // Includes raw, so every field that equals checks is printed.
        return MoreObjects.toStringHelper(this)
                .add("id", this.id)
                .add("caption", this.caption)
                .add("constraints", this.constraints)
                .add("riders", this.riders)
                .add("raw", this.raw)
                .toString();
    }
}
