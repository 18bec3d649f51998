/*
 * Immutable pair of version strings, one for RAS and one for the REST API, serialized as "ras" and
 * "rest". Callers build it through the static factory method. The private no-argument constructor
 * starts both fields as empty strings.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class SystemVersions extends AbstractMetadataContainingModelObject {

    @JsonProperty("ras")
    @JsonPropertyDescription("The version of the RAS currently used.")
    private final String rasVersion;

    @JsonProperty("rest")
    @JsonPropertyDescription("The version of the REST-API currently used.")
    private final String restApiVersion;


    public static SystemVersions systemVersions(String rasVersion, String restApiVersion) {
        // Either argument may be null, and toString then leaves that part out.
        return new SystemVersions(rasVersion, restApiVersion);
    }


    private SystemVersions(String rasVersion, String restApiVersion) {
        this.rasVersion = rasVersion;
        this.restApiVersion = restApiVersion;
    }

    /** Do not use this non-public default constructor directly. */
    private SystemVersions() {
        rasVersion = "";
        restApiVersion = "";
    }


    public String getRasVersion() {
        return rasVersion;
    }

    public String getRestApiVersion() {
        return restApiVersion;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each part is printed only when non-null, and the parts are joined by ", " when both are
        // present. ("1.2", "3.4") gives "rasVersion:1.2, restApiVersion:3.4", (null, "3.4") gives
        // "restApiVersion:3.4", and two nulls give an empty result.
        if (rasVersion != null) {
            builder.append("rasVersion").append(":").append(rasVersion);
        }
        if (restApiVersion != null) {
            if (rasVersion != null) {
                builder.append(", ");
            }
            builder.append("restApiVersion").append(":").append(restApiVersion);
        }
        return builder.toString();
    }

}
