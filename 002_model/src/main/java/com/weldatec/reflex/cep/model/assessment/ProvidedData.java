/*
 * Models a block of data received from an outside source as an immutable value that Jackson builds
 * through the annotated constructor. It holds the source, the chosen products, links, answers
 * keyed for questionnaire mapping, a timestamp, and the knowledge base id and version. JSON
 * properties without a named parameter land in the inherited raw map and are written back out
 * unchanged. Each withX method returns a new instance that differs in one field and reuses every
 * other reference, the raw map included. The nested Answer type follows the same pattern for one
 * provided answer and its overwrite mode.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.converter.RasDateDeserializer;
import com.weldatec.reflex.cep.model.assessment.converter.RasDateSerializer;
import com.weldatec.reflex.cep.model.assessment.kb.Link;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * A block of data that has been provided by an external source.
 */
@ApiModel(description = "A block of data that has been provided by an external source.")
public final class ProvidedData extends RawFieldsContainer<ProvidedData> {
    /**
     * Keyed map of selected products and riders. The constructor stores the caller's map as given,
     * so it may be null, as in EMPTY.
     */
    @JsonPropertyDescription(
            value = "Products and riders selected by the source, as well as their optional attributes.")
    public final Map<String, ProductData> products;

    @JsonPropertyDescription(
            value = "Information specifying the source that provided the data-block, as well as additional meta-data related to the source.")
    public final Source source;

    @JsonPropertyDescription(value = "Links identifying other resources")
    public final List<Link> links;

    @JsonPropertyDescription(
            value = "Provided data that is potentially relevant for the risk assessment and therefore may be mapped to answer \n" +
                    "     * questions contained in a Questionnaire.")
    public final Map<String, Answer> questionnaire;

    /**
     * Written and read through the two converter classes named here rather than by Jackson's
     * default handling of a Joda DateTime.
     */
    @JsonSerialize(converter = RasDateSerializer.class)
    @JsonDeserialize(converter = RasDateDeserializer.class)
    public final DateTime timestamp;

    @JsonPropertyDescription(value = "ID of the Knowledgebase which is in charge for the product")
    public final String kbId;

    @JsonPropertyDescription(
            value = "Version of the Knowledgebase which is in charge for the product")
    public final String kbVersion;

    public ProvidedData(@JsonProperty("source") final Source source,
                        @JsonProperty("products") final Map<String, ProductData> products,
                        @JsonProperty("links") final List<Link> links,
                        @JsonProperty("questionnaire") final Map<String, Answer> questionnaire,
                        @JsonProperty("timestamp") final DateTime timestamp,
                        @JsonProperty("kbId") final String kbId,
                        @JsonProperty("kbVersion") final String kbVersion,
                        @JsonProperty("__raw") final Map<String, Object> unrecognizedFields) {
        // Runs first so the raw map exists (empty if the argument was null) before any field is
        // set. A non-null map is kept by reference, not copied.
        super(unrecognizedFields);
        this.source = source;
        this.links = links;
        this.products = products;
        this.questionnaire = questionnaire;
        this.timestamp = timestamp;
        this.kbId = kbId;
        this.kbVersion = kbVersion;
    }

    /**
     * Blank starting point for building values through the withX chain, e.g.
     * EMPTY.withSource(s).withKbId(k). Every copy made this way shares EMPTY's raw map instance.
     */
    public static final ProvidedData EMPTY =
            new ProvidedData(null, null, null, null, null, null, null, null);

    /**
     * The positional order here must follow the constructor. kbId and kbVersion are adjacent
     * Strings, so swapping them in any withX call would still compile but store each value in the
     * other's field.
     */
    public ProvidedData withSource(final Source source) {
        return new ProvidedData(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    public ProvidedData withLinks(final List<Link> links) {
        return new ProvidedData(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    public ProvidedData withProducts(final Map<String, ProductData> products) {
        return new ProvidedData(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    public ProvidedData withQuestionnaire(final Map<String, Answer> questionnaire) {
        return new ProvidedData(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    public ProvidedData withTimestamp(final DateTime timestamp) {
        return new ProvidedData(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    public ProvidedData withKbId(final String kbId) {
        return new ProvidedData(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    public ProvidedData withKbVersion(final String kbVersion) {
        return new ProvidedData(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    /**
     * Two instances are equal only when they have the same class and all seven named fields plus
     * the raw maps are equal. The map and list comparisons go element by element.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if ((o == null) || (getClass() != o.getClass())) { return false; }
        final ProvidedData that = (ProvidedData) o;
        return Objects.equals(source, that.source) &&
               Objects.equals(products, that.products) &&
               Objects.equals(links, that.links) &&
               Objects.equals(questionnaire, that.questionnaire) &&
               Objects.equals(timestamp, that.timestamp) &&
               Objects.equals(kbId, that.kbId) &&
               Objects.equals(kbVersion, that.kbVersion) &&
               Objects.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight values that equals compares, so equal instances give equal hash
        // codes.
        return Objects.hash(source, products, links, questionnaire, timestamp, kbId, kbVersion, raw);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("products", products)
                          .add("source", source)
                          .add("links", links)
                          .add("questionnaire", questionnaire)
                          .add("timestamp", timestamp)
                          .add("kbId", kbId)
                          .add("kbVersion", kbVersion)
                          .add("raw", raw)
                          .toString();
    }

    /**
     * The data for an answer to a question given in a questionnaire section of a provided data block.
     */
    @ApiModel(
            description = "The data for an answer to a question given in a questionnaire section of a provided data block.")
    public static final class Answer extends RawFieldsContainer<Answer> {
        /**
         * The JsonProperty on each constant sets its wire spelling, so JSON carries
         * 'overwrite-own', 'overwrite-all' or 'overwrite-none' instead of the Java constant names.
         */
        public enum OverwriteMode {
            @JsonPropertyDescription("overwrite-own") @JsonProperty("overwrite-own") OverwriteOwn,
            @JsonPropertyDescription("overwrite-all") @JsonProperty("overwrite-all") OverwriteAll,
            @JsonPropertyDescription("overwrite-none") @JsonProperty("overwrite-none") OverwriteNone
        }

        /**
         * Blank answer with a null answer, a null mode and an empty raw map created by the base
         * class.
         */
        public static Answer EMPTY = new Answer(null, null, null);
        /**
         * Typed as Object because its shape depends on the question type. Jackson fills it with
         * whatever the JSON holds, such as a string, number, boolean, list or map.
         */
        @JsonPropertyDescription(
                value = "The actual answer object. The format depends on the type of the question.")
        public final Object answer;

        @ApiModelProperty(dataType = "string",
                          allowableValues = "overwrite-own, overwrite-all, overwrite-none",
                          value = "The overwrite mode for this provided answer. Defaults to 'overwrite-none'.")
        public final OverwriteMode overwriteMode;

        public Answer withAnswer(final Object answer) {
            return new Answer(answer, overwriteMode, raw);
        }

        public Answer withOverwriteMode(final OverwriteMode overwriteMode) {
            return new Answer(answer, overwriteMode, raw);
        }

        /**
         * Both named properties are optional in the JSON, so an absent answer or overwriteMode
         * arrives here as null and is stored as null. This constructor applies no default mode.
         */
        public Answer(@JsonProperty(value = "answer", required = false) final Object answer,
                      @JsonProperty(value = "overwriteMode", required = false) final OverwriteMode overwriteMode,
                      @JsonProperty("__raw") final Map<String, Object> unrecognizedFields) {
            super(unrecognizedFields);
            this.answer = answer;
            this.overwriteMode = overwriteMode;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }
            final Answer that = (Answer) o;
            // overwriteMode can be compared with == because enum constants are singletons. This
            // also treats two null modes as equal.
            return Objects.equals(answer, that.answer) &&
                   Objects.equals(raw, that.raw) &&
                   (overwriteMode == that.overwriteMode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(answer, overwriteMode, raw);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                              .add("answer", answer)
                              .add("overwriteMode", overwriteMode)
                              .add("raw", raw)
                              .toString();
        }
    }
}
