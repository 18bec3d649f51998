/*
 * Represents a selectable answer option in the REST model, identified by a non-null ID and
 * serialized by Jackson from its fields with label, hint and tags. Factory builds one from a
 * SelectionOption, optionally replacing its ID with a Yes/No enum name, and ListFactory reuses one
 * Factory to convert a whole collection in iteration order. Equality and hashing use only the ID
 * and the exact class, so two options with the same ID but different labels are equal.
 * restoreMissingStaticDataFrom fills label, help text and tags from another option where this one
 * lacks them.
 */
package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_EMPTY;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
   getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE,
   setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE
)
@JsonInclude(NON_EMPTY)
@JsonPropertyOrder({"id", "label", "helpText", "tags"})
public class Option extends AbstractMetadataContainingModelObject {

   // Fixed IDs that Factory.usingId can put in place of the source option's own ID; the constant
   // name, Yes or No, becomes the ID string.
   public static enum ID {
      Yes, No;
   }

   public static Factory from(SelectionOption rasSelectionOption) {
      return new Factory(rasSelectionOption);
   }

   public static ListFactory from(Collection<SelectionOption> rasSelectionOptions) {
      return new ListFactory(rasSelectionOptions);
   }

   @JsonPropertyDescription("The ID of the option.")
   @JsonProperty
   private String id;

   @JsonPropertyDescription("The text with which this option is to be presented.")
   @JsonProperty
   @JsonInclude(NON_NULL)
   private String label;

   @JsonPropertyDescription("The help text with which this option is to be presented.")
   @JsonProperty("hint")
   private String helpText;

   // Tag name to value set, with names kept in insertion order; changed only through setTags and
   // addTag, which store copied sets.
   @JsonPropertyDescription("The tags this selection option was declared with.")
   @JsonProperty
   @JsonInclude(NON_EMPTY)
   private final Map<String, Set<String>> tags;

   public Option(String id, String label) {
      this(id, label, null);
   }

   // A null ID is rejected with IllegalArgumentException; label and help text may be null.
   public Option(String id, String label, String helpText) {
      this.tags = new LinkedHashMap<>();
      if (id == null) {
         throw new IllegalArgumentException("Option ID must not be <null>.");
      }
      this.id = id;
      this.label = label;
      this.helpText = helpText;
   }

   /**
    * Only exists for deserialization purposes of the REST API and is not supposed to be used in the application logic.
    */
   private Option() {
      tags = new LinkedHashMap<>();
   }

   public String getId() {
      return id;
   }

   void setId(String id) {
      this.id = id;
   }

   public String getLabel() {
      return label;
   }

   public String getHelpText() {
      return helpText;
   }

   // The map view is read-only, but the value sets inside it are the stored HashSets themselves.
   public Map<String, Set<String>> getTags() {
      return Collections.unmodifiableMap(tags);
   }

   // Replaces all tags: clears first, then copies each entry through addTag, so a null map leaves
   // no tags and entries with a null name are dropped.
   public void setTags(Map<String, ? extends Collection<String>> tags) {
      this.tags.clear();
      if (tags != null) {
         tags.forEach(this::addTag);
      }
   }

   // Stores a new HashSet copy of the values with null removed; a null name is ignored and null
   // values give an empty set. An existing name has its values replaced, not merged.
   public void addTag(String tagName, Collection<String> tagValues) {
      if (tagName != null) {
         Set<String> tagValuesCopy = new HashSet<>();
         if (tagValues != null) {
            tagValuesCopy.addAll(tagValues);
            tagValuesCopy.remove(null);
         }
         tags.put(tagName, tagValuesCopy);
      }
   }

   // Replaces any values stored for that name with an empty set; unlike the two-argument form it
   // does not filter a null name.
   public void addTag(String tagName) {
      tags.put(tagName, new HashSet<String>());
   }

   public OptionReference asReference() {
      return new OptionReference(id);
   }

   @Override
   public String toString() {
      return id == null ? "null" : id;
   }

   @Override
   public int hashCode() {
      if (id == null) {
         return 0;
      }
      return id.hashCode();
   }

   // Requires the exact same runtime class, so a subclass instance never equals a plain Option
   // even with the same ID.
   @Override
   public boolean equals(Object obj) {
      boolean result;

      if (this == obj) {
         result = true;
      }
      else if ((obj == null) ||
            !obj.getClass().equals(this.getClass())) {
         result = false;
      }
      else {
         Option other = (Option) obj;
         result = Objects.equals(this.getId(), other.getId());
      }

      return result;
   }

   /*
    * Helper methods
    */

   final void restoreMissingStaticDataFrom(Option other) {
      if (label == null) {
         label = other.label;
      }
      if (helpText == null) {
         helpText = other.helpText;
      }
      if (getTags().isEmpty()) {
         setTags(other.getTags());
      }
   }

   // The no-argument constructor leaves the source unset so that ListFactory can supply one
   // through init before each create.
   public static final class Factory {

      private SelectionOption rasSelectionOption;
      private ID optionId;

      private Factory() {}

      private Factory(SelectionOption rasSelectionOption) {
         init(rasSelectionOption);
      }

      private void init(SelectionOption rasSelectionOption) {
         this.rasSelectionOption = Objects.requireNonNull(
               rasSelectionOption,
               "RAS SelectionOption must not be null."
         );
      }

      public Factory usingId(ID optionId) {
         this.optionId = optionId;
         return this;
      }

      /**
       * Uses the source ID unless usingId chose an enum; usingId(ID.Yes) gives the ID "Yes"
       * whatever the source ID was. Label, help text and every tag with its values are then
       * copied.
       */
      public Option create() {
         String id;
         if (optionId == null) {
            id = rasSelectionOption.getId();
         }
         else {
            id = optionId.name();
         }

         // With no enum chosen and a null source ID, the Option constructor throws
         // IllegalArgumentException.
         Option result = new Option(
               id,
               rasSelectionOption.getLabel(),
               rasSelectionOption.getHelpText()
         );

         for (String tagName : rasSelectionOption.getTags().getTagNames()) {
            result.addTag(tagName, rasSelectionOption.getTags().getTagValues(tagName));
         }

         return result;
      }

   }

   // A null collection is treated as empty, so createList then returns an empty list.
   public static final class ListFactory {

      private final Factory optionFactory;
      private final Collection<SelectionOption> rasSelectionOptions;

      private ListFactory(Collection<SelectionOption> rasSelectionOptions) {
         this.optionFactory = new Factory();
         if (rasSelectionOptions == null) {
            this.rasSelectionOptions = new ArrayList<>();
         }
         else {
            this.rasSelectionOptions = rasSelectionOptions;
         }
      }

      public List<Option> createList() {
         List<Option> restOptions = new ArrayList<>();
         for (SelectionOption rasSelectionOption : rasSelectionOptions) {
            // The shared Factory is re-initialised for each element and its optionId is never set
            // here, so every option keeps its source ID.
            optionFactory.init(rasSelectionOption);
            restOptions.add(optionFactory.create());
         }
         return restOptions;
      }

   }

}
