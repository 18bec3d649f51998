/*
 * Immutable system status value carrying a numeric code, a display name and an optional cause,
 * serialized to JSON under "code", "name" and "cause". Instances come from the two factory
 * methods, each of which fixes the code that goes with its name, while Jackson rebuilds them
 * through the private annotated constructor.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public final class SystemStatus extends AbstractMetadataContainingModelObject {

    @JsonProperty("code")
    @JsonPropertyDescription("The status code.")
    private final int code;

    @JsonProperty("name")
    @JsonPropertyDescription("The human-readable name of the status.")
    private final String name;

    @JsonProperty("cause")
    @JsonPropertyDescription("The description of the cause why the system is in an erroneous status.")
    private final String cause;


    public static SystemStatus available() {
        // The available status has code 200 and no cause, so toString prints just "200:
        // available".
        return new SystemStatus(200, "available", null);
    }

    public static SystemStatus notAvailable(String cause) {
        // The cause is stored exactly as given, including null, which toString then leaves out.
        return new SystemStatus(503, "not available", cause);
    }

    @JsonCreator
    private SystemStatus(@JsonProperty("code") int code, @JsonProperty("name") String name, @JsonProperty("cause") String cause) {

        this.code = code;
        this.name = name;
        this.cause = cause;

    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCause() {
        return cause;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(code).append(": ").append(name);
        if (cause != null) {
            // The cause is appended only when present, for example "503: not available [caused
            // by:disk full]".
            builder.append(" [caused by:").append(cause).append("]");
        }
        return builder.toString();
    }

}
