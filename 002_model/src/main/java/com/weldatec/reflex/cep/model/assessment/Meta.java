/*
 * Holds metadata with a Cep section that carries an autoSubmit flag and a Ui section that carries
 * a pagination mode. Each of the three levels keeps unmatched JSON properties in a raw map from
 * RawFieldsContainer and is immutable: with-methods return new instances, and withRawField copies
 * the raw map before adding a key. Equality and hashing at each level cover every field, raw
 * included, and nest from Meta through Cep to Ui. It has the same shape as ApplicationMeta with
 * fewer fields.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.base.MoreObjects;

import io.swagger.annotations.ApiModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Puts cep first when the object is written as JSON.
 */
@JsonPropertyOrder({"cep", "ras"})
public final class Meta extends RawFieldsContainer<Meta> {

    @ApiModel(description = "Model for meta data from the cep.")
    public static final class Cep extends RawFieldsContainer<Meta.Cep> {

        /**
         * Boolean, not boolean, so an absent flag stays null rather than false.
         */
        public final Boolean autoSubmit;

        public final Meta.Cep.Ui ui;

        @ApiModel(description = "Model for questionnaire specific configuration.")
        public static final class Ui extends RawFieldsContainer<Meta.Cep.Ui> {

            /**
             * Null paginationMode and null raw.
             */
            public static final Meta.Cep.Ui EMPTY = new Meta.Cep.Ui(null, null);

            public Ui(
                    @JsonProperty("paginationMode") final String paginationMode,
                    @JsonProperty("__raw") final Map<String, Object> unrecognizedFields) {
                super(unrecognizedFields);
                this.paginationMode = paginationMode;
            }

            public final String paginationMode;

            /**
             * Copies the raw map first, so this Ui stays unchanged; an existing key is overwritten
             * in the copy.
             */
            public Meta.Cep.Ui withRawField(final String key, final Object value) {
                final Map<String, Object> newRaw = new HashMap<>(this.raw);
                newRaw.put(key, value);
                return new Meta.Cep.Ui(this.paginationMode, newRaw);
            }

            /**
             * Passes the same raw map to the new Ui.
             */
            public Meta.Cep.Ui withPaginationMode(final String paginationMode) {
                return new Meta.Cep.Ui(paginationMode, this.raw);
            }

            @Override
            public String toString() {
                // Includes raw, unlike Cep's toString.
                return MoreObjects.toStringHelper(this)
                        .add("paginationMode", this.paginationMode)
                        .add("raw", this.raw)
                        .toString();
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || this.getClass() != o.getClass()) {
                    return false;
                }
                final Meta.Cep.Ui ui = (Meta.Cep.Ui) o;
                // Guava's Objects.equal gives the same null-safe result as
                // java.util.Objects.equals, so it matches the java.util hash below.
                return com.google.common.base.Objects.equal(this.paginationMode, ui.paginationMode)
                        && com.google.common.base.Objects.equal(this.raw, ui.raw);
            }

            @Override
            public int hashCode() {
                return Objects.hash(this.paginationMode, this.raw);
            }
        }


        /**
         * All three values null.
         */
        public static final Meta.Cep EMPTY =
                new Meta.Cep(null, null, null);

        public Cep(@JsonProperty("autoSubmit")
                           final Boolean autoSubmit,
                   @JsonProperty("ui")
                           final Meta.Cep.Ui ui,
                   @JsonProperty("__raw")
                           final Map<String, Object> unrecognizedFields) {
            super(unrecognizedFields);
            this.autoSubmit = autoSubmit;
            this.ui = ui;
        }

        /**
         * Replaces only autoSubmit and keeps ui and raw.
         */
        public Meta.Cep withAutoSubmit(final Boolean autoSubmit) {
            return new Meta.Cep(
                    autoSubmit,
                    this.ui,
                    this.raw);
        }

        /**
         * Replaces the whole Ui; change a single setting with Ui's own with-methods first.
         */
        public Meta.Cep withUi(final Meta.Cep.Ui ui) {
            return new Meta.Cep(
                    this.autoSubmit,
                    ui,
                    this.raw);
        }

        /**
         * The new raw map goes only to the returned Cep; this one keeps its own map.
         */
        public Meta.Cep withRawField(final String key, final Object value) {
            final Map<String, Object> newRaw = new HashMap<>(this.raw);
            newRaw.put(key, value);
            return new Meta.Cep(
                    this.autoSubmit,
                    this.ui,
                    newRaw);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }
            final Meta.Cep cepMeta = (Meta.Cep) o;
            // Comparing ui runs Ui.equals, so nested raw differences also count.
            return com.google.common.base.Objects.equal(this.autoSubmit, cepMeta.autoSubmit)
                    && com.google.common.base.Objects.equal(this.ui, cepMeta.ui)
                    && com.google.common.base.Objects.equal(this.raw, cepMeta.raw);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.autoSubmit, this.ui, this.raw);
        }

        @Override
        public String toString() {
            // Leaves out raw, so two Cep values that differ only in raw print alike though equals
            // separates them.
            return MoreObjects.toStringHelper(this)
                    .add("autoSubmit", this.autoSubmit)
                    .add("ui", this.ui)
                    .toString();
        }
    }

    public final Meta.Cep cep;
    // All-null value, spelled EMTPY; callers must use that name.
    public static final Meta EMTPY = new Meta(null, null);

    public Meta(@JsonProperty("cep")
                        final Meta.Cep cep,
                @JsonProperty("__raw")
                        final Map<String, Object> unrecognizedFields) {
        super(unrecognizedFields);
        this.cep = cep;
    }

    // Keeps the top-level raw map and swaps in the given Cep.
    public Meta withCepMeta(final Meta.Cep cep) {
        return new Meta(cep, this.raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final Meta meta = (Meta) o;
        // Both cep and raw must match, with cep compared through Cep.equals.
        return Objects.equals(this.cep, meta.cep)
                && Objects.equals(this.raw, meta.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.cep, this.raw);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cep", this.cep)
                .add("raw", this.raw)
                .toString();
    }
}
