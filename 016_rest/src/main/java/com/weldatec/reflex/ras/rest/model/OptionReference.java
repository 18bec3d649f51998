/*
 * Refers to an option by ID only, serialized as a single id property, with unknown JSON properties
 * ignored on read. matches compares that ID with an Option's ID, and equality and hashing use the
 * ID and exact class, treating two null IDs as equal.
 */
package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_EMPTY;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

@JsonInclude(NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionReference extends AbstractMetadataContainingModelObject {

   @JsonPropertyDescription("The ID of the referenced option.")
   @JsonProperty("id")
   private String optionId;

   public OptionReference(String optionId) {
      this.optionId = optionId;
   }

   /**
    * Only exists for deserialization purposes of the REST API and is not supposed to be used in the application logic.
    */
   private OptionReference() {}

   String getOptionId() {
      return optionId;
   }

   /**
    * Throws NullPointerException when this reference has no ID, as one deserialized without an id
    * property would, or when option is null.
    */
   public boolean matches(Option option) {
      return optionId.equals(option.getId());
   }

   /*
    * Object Overwrites
    */

   @Override
   public String toString() {
      // Returns null rather than a string when the ID is null.
      return optionId;
   }

   @Override
   public int hashCode() {
      return (optionId == null) ? 0 : optionId.hashCode();
   }

   /**
    * Compares IDs null-safely after an exact class check, consistent with hashCode using only the
    * ID.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      OptionReference other = (OptionReference) obj;
      if (optionId == null) {
         if (other.optionId != null) {
            return false;
         }
      }
      else if (!optionId.equals(other.optionId)) {
         return false;
      }
      return true;
   }

}
