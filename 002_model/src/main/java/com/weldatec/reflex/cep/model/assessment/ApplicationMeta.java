/*
 * Holds application metadata read from JSON: a nested Cep section with flags, permissions, the
 * active role, a callback URL and a Ui section with pagination and group settings. Every level
 * keeps unmatched JSON properties in a raw map from RawFieldsContainer. All three classes are
 * immutable; each with-method builds a new instance that copies the other fields by reference, and
 * withRawField copies the raw map before adding to it. Equality and hashing at each level compare
 * every field, raw included, and nest through Cep and Ui.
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
public final class ApplicationMeta extends RawFieldsContainer<ApplicationMeta> {

    @ApiModel(description = "Model for meta data from the cep.")
    public static final class Cep extends RawFieldsContainer<ApplicationMeta.Cep> {

        /**
         * A Boolean, not a boolean, so a missing value stays null and stays distinct from false.
         */
        public final Boolean autoSubmit;

        /**
         * Stored as passed in; with-methods hand the same map to the copy, so changes to it are
         * seen by every instance that holds it.
         */
        public final Map<String, String> permissions;

        public final String activeRole;

        public final String callbackUrl;

        public final Boolean providedSubject;

        public final ApplicationMeta.Cep.Ui ui;

        @ApiModel(description = "Model for questionnaire specific configuration.")
        public static final class Ui extends RawFieldsContainer<ApplicationMeta.Cep.Ui> {

            /**
             * All-null Ui that callers can start from with the with-methods.
             */
            public static final ApplicationMeta.Cep.Ui EMPTY = new ApplicationMeta.Cep.Ui(null, null, null);

            /**
             * The parameter order is paginationMode then groupId, unlike the field order below;
             * with-methods rely on this order.
             */
            public Ui(
                    @JsonProperty("paginationMode")
                            String paginationMode,
                    @JsonProperty("groupId")
                            String groupId,
                    @JsonProperty("__raw")
                            Map<String, Object> unrecognizedFields) {
                super(unrecognizedFields);
                this.paginationMode = paginationMode;
                this.groupId = groupId;
            }

            public final String groupId;

            public final String paginationMode;

            /**
             * Copies the raw map into a new HashMap before the put, so this Ui keeps its raw
             * fields unchanged. A key already present is overwritten in the copy.
             */
            public ApplicationMeta.Cep.Ui withRawField(final String key, final Object value) {
                final Map<String, Object> newRaw = new HashMap<>(this.raw);
                newRaw.put(key, value);
                return new ApplicationMeta.Cep.Ui(this.paginationMode, this.groupId, newRaw);
            }

            public ApplicationMeta.Cep.Ui withPaginationMode(final String paginationMode) {
                return new ApplicationMeta.Cep.Ui(paginationMode, this.groupId, this.raw);
            }

            public ApplicationMeta.Cep.Ui withGroupId(final String groupId) {
                return new ApplicationMeta.Cep.Ui(this.paginationMode, groupId, this.raw);
            }

            @Override
            public String toString() {
                // Includes raw, unlike Cep's toString.
                return MoreObjects.toStringHelper(this).add("paginationMode", this.paginationMode).add("raw", this.raw)
                        .add("groupId", this.groupId).toString();
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || this.getClass() != o.getClass()) {
                    return false;
                }
                final Ui ui = (Ui) o;
                // Compares the same three fields that hashCode hashes, which keeps equal objects
                // at equal hash codes.
                return Objects.equals(this.paginationMode, ui.paginationMode) && Objects.equals(this.raw, ui.raw)
                        && Objects.equals(this.groupId, ui.groupId);
            }

            @Override
            public int hashCode() {
                return Objects.hash(this.paginationMode, this.raw, this.groupId);
            }
        }


        /**
         * All seven values null, raw included.
         */
        public static final ApplicationMeta.Cep EMPTY =
                new ApplicationMeta.Cep(null, null, null, null, null, null, null);

        /**
         * The JSON names bind by annotation, but Java callers must follow this order: autoSubmit,
         * callbackUrl, permissions, activeRole, providedSubject, ui, raw.
         */
        public Cep(@JsonProperty("autoSubmit")
                           Boolean autoSubmit,
                   @JsonProperty("callbackUrl")
                           String callbackUrl,
                   @JsonProperty("permissions")
                           Map<String, String> permissions,
                   @JsonProperty("activeRole")
                           String activeRole,
                   @JsonProperty("providedSubject")
                           Boolean providedSubject,
                   @JsonProperty("ui")
                           ApplicationMeta.Cep.Ui ui,
                   @JsonProperty("__raw")
                           Map<String, Object> unrecognizedFields) {
            super(unrecognizedFields);
            this.autoSubmit = autoSubmit;
            this.callbackUrl = callbackUrl;
            this.permissions = permissions;
            this.activeRole = activeRole;
            this.providedSubject = providedSubject;
            this.ui = ui;
        }

        /**
         * Replaces only autoSubmit; the other six values, raw and ui included, are passed to the
         * new Cep unchanged.
         */
        public ApplicationMeta.Cep withAutoSubmit(final Boolean autoSubmit) {
            return new ApplicationMeta.Cep(
                    autoSubmit,
                    callbackUrl,
                    permissions,
                    activeRole,
                    providedSubject,
                    this.ui,
                    this.raw);
        }

        /**
         * Replaces only callbackUrl and keeps the rest.
         */
        public ApplicationMeta.Cep withCallbackUrl(final String callbackUrl) {
            return new ApplicationMeta.Cep(
                    this.autoSubmit,
                    callbackUrl,
                    permissions,
                    activeRole,
                    providedSubject,
                    this.ui,
                    this.raw);
        }

        /**
         * The given map is stored as is, with no copy.
         */
        public ApplicationMeta.Cep withPermissions(final Map<String, String> permissions) {
            return new ApplicationMeta.Cep(
                    this.autoSubmit,
                    this.callbackUrl,
                    permissions,
                    this.activeRole,
                    providedSubject,
                    this.ui,
                    this.raw);
        }

        /**
         * Replaces only activeRole and keeps the rest.
         */
        public ApplicationMeta.Cep withActiveRole(final String activeRole) {
            return new ApplicationMeta.Cep(
                    this.autoSubmit,
                    this.callbackUrl,
                    this.permissions,
                    activeRole,
                    providedSubject,
                    this.ui,
                    this.raw);
        }

        /**
         * Replaces the whole Ui; to change one Ui setting, build it with Ui's own with-methods
         * first.
         */
        public ApplicationMeta.Cep withUi(final ApplicationMeta.Cep.Ui ui) {
            return new ApplicationMeta.Cep(
                    this.autoSubmit,
                    this.callbackUrl,
                    this.permissions,
                    this.activeRole,
                    providedSubject,
                    ui,
                    this.raw);
        }

        /**
         * Replaces only providedSubject and keeps the rest.
         */
        public ApplicationMeta.Cep withProvidedSubject(final Boolean providedSubject) {
            return new ApplicationMeta.Cep(
                    this.autoSubmit,
                    this.callbackUrl,
                    this.permissions,
                    this.activeRole,
                    providedSubject,
                    this.ui,
                    this.raw);
        }

        /**
         * Same copy-then-put steps as Ui.withRawField: the new map goes only to the returned Cep.
         */
        public ApplicationMeta.Cep withRawField(final String key, final Object value) {
            final Map<String, Object> newRaw = new HashMap<>(this.raw);
            newRaw.put(key, value);
            return new ApplicationMeta.Cep(
                    this.autoSubmit,
                    this.callbackUrl,
                    this.permissions,
                    this.activeRole,
                    this.providedSubject,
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
            final Cep cepMeta = (Cep) o;
            // All seven fields must match, and ui is compared through Ui.equals, so a difference
            // in the nested raw map also makes two Cep values unequal.
            return Objects.equals(this.autoSubmit, cepMeta.autoSubmit)
                    && Objects.equals(this.callbackUrl, cepMeta.callbackUrl)
                    && Objects.equals(this.permissions, cepMeta.permissions)
                    && Objects.equals(this.activeRole, cepMeta.activeRole)
                    && Objects.equals(this.providedSubject, cepMeta.providedSubject)
                    && Objects.equals(this.ui, cepMeta.ui)
                    && Objects.equals(this.raw, cepMeta.raw);
        }

        @Override
        public int hashCode() {
            // Guava's hashCode over the same seven values that equals compares, so equal Cep
            // values hash alike.
            return com.google.common.base.Objects.hashCode(
                    this.autoSubmit, this.callbackUrl, this.permissions, this.activeRole, this.providedSubject, this.ui, this.raw);
        }

        @Override
        public String toString() {
            // Prints callbackUrl under the label "authFailUrl" and leaves out raw, so two Cep
            // values that differ only in raw fields print the same text while equals tells them
            // apart.
            return MoreObjects.toStringHelper(this)
                    .add("autoSubmit", this.autoSubmit)
                    .add("permissions", this.permissions)
                    .add("activeRole", this.activeRole)
                    .add("providedSubject", this.providedSubject)
                    .add("authFailUrl", this.callbackUrl)
                    .add("ui", this.ui)
                    .toString();
        }
    }


    // All-null top-level value; the name is spelled EMTPY, and that is how callers must refer to
    // it.
    public static final ApplicationMeta EMTPY = new ApplicationMeta(null, null);

    public ApplicationMeta(@JsonProperty("cep")
                                   ApplicationMeta.Cep cep,
                           @JsonProperty("__raw")
                                   Map<String, Object> unrecognizedFields) {
        super(unrecognizedFields);
        this.cep = cep;
    }

    // Null when the JSON had no cep property.
    public final ApplicationMeta.Cep cep;

    // Keeps the top-level raw map and swaps in the given Cep.
    public ApplicationMeta withCepMeta(final ApplicationMeta.Cep cep) {
        return new ApplicationMeta(cep, this.raw);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ApplicationMeta meta = (ApplicationMeta) o;
        // Nested comparison: this reaches Cep.equals and from there Ui.equals.
        return Objects.equals(this.cep, meta.cep)
                && Objects.equals(this.raw, meta.raw);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.cep, this.raw);
    }

    @Override
    public String toString() {
        // Prints cep through Cep.toString, so the nested output leaves out Cep's own raw fields.
        return MoreObjects.toStringHelper(this).add("cep", this.cep).add("raw", this.raw).toString();
    }
}
