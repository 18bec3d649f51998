/*
 * Holds one id/caption/value entry of a rating, with all three fields final. The public
 * constructor requires all three to be non-null. The JSON creator takes only id and value, so
 * deserialised instances have a null caption. Their value is read by the nested deserializer as
 * BigDecimal, String or Boolean. Equality and hashing cover all three fields.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.type.SimpleType;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Attribute for ratings.
 */
public final class RatingAttribute extends AbstractModelObject {

  /**
   * ID which uniquely identifies the {@link RatingAttribute} within its underlying {@link Rating}.
   */
  @JsonProperty("id")
  private final String id;

  /**
   * Human-readable description of the rating attribute.
   */
  @JsonProperty("caption")
  private final String caption;

  /**
   * Value of the rating attribute.
   */
  @JsonProperty("value")
  @JsonDeserialize(using = CustomScalarDeserializer.class)
  @JsonInclude(Include.NON_NULL)
  private final Serializable value;

  public RatingAttribute(String id, String caption, Serializable value) {
    this.id = Objects.requireNonNull(id);
    this.caption = Objects.requireNonNull(caption);
    // Because null is refused here and in the JSON creator, a value is always present, and getters
    // never return a null value.
    this.value = Objects.requireNonNull(value);
  }

  /**
   * Used by Jackson; caption is set to null here, so a deserialised attribute never equals one
   * built with a caption.
   */
  @JsonCreator
  @SuppressWarnings("unused")
  private RatingAttribute(
      @JsonProperty("id") String id,
      @JsonProperty("value") Serializable value) {
    this.id = Objects.requireNonNull(id);
    this.caption = null;
    this.value = Objects.requireNonNull(value);
  }

  /**
   * @see #id
   */
  public String getId() {
    return id;
  }

  /**
   * @see #value
   */
  public Object getValue() {
    return this.value;
  }

  /**
   * @see #caption
   */
  public String getCaption() {
    return caption;
  }

  @Override
  public final int hashCode() {
    // Hashes the same three fields that equals compares, keeping the two consistent.
    return Objects.hash(id, caption, value);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    // The exact class comparison means only RatingAttribute instances, never other model objects,
    // can be equal.
    if (obj == null || getClass() != obj.getClass())
      return false;
    RatingAttribute that = (RatingAttribute) obj;
    return Objects.equals(id, that.id)
        && Objects.equals(caption, that.caption)
        && Objects.equals(value, that.value);
  }

  /**
   * De-serializes the {@link #value} of a {@link RatingAttribute} as a {@link BigDecimal}, {@link String} or
   * {@link Boolean}, depending on the JSON token.
   */
  public static final class CustomScalarDeserializer extends StdScalarDeserializer<Object> {

    /**
     * Default ctor.
     */
    public CustomScalarDeserializer() {
      super(SimpleType.construct(Object.class));
    }

    @Override
    public Object deserialize(JsonParser parser, DeserializationContext ctx) throws IOException {
      switch (parser.getCurrentToken()) {
        case VALUE_NUMBER_FLOAT:
        case VALUE_NUMBER_INT:
          // Integers and decimals both become BigDecimal built from the literal text, keeping its
          // scale: 1.10 has scale 2 and 1.1 has scale 1. BigDecimal.equals compares scale, so
          // attributes holding these values are unequal.
          return new BigDecimal(parser.getText());
        case VALUE_STRING:
          // Strings and booleans are handed to Jackson's standard deserializers for those types.
          return ctx.findRootValueDeserializer(ctx.constructType(String.class)).deserialize(parser, ctx);
        case VALUE_TRUE:
        case VALUE_FALSE:
          return ctx.findRootValueDeserializer(ctx.constructType(Boolean.class)).deserialize(parser, ctx);
        default:
          // Any other token, such as the start of an object or array, fails with a
          // JsonParseException naming the offending text.
          throw new JsonParseException("Failed to de-serialize value:" + parser.getText(), parser.getCurrentLocation());
      }

    }
  }

}
