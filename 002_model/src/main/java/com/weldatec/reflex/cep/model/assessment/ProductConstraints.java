/*
 * Holds the limits a product sets: age bounds at entry and at expiration, duration bounds and
 * bounds on the sum insured, plus unmatched JSON properties under "__raw". All fields are nullable
 * wrapper types, so a limit missing from the JSON stays null and is not read as zero. The
 * constructor stores values as given and checks no ranges, so a minimum above its maximum is
 * accepted. There are no with-methods, and equality, hashing and toString cover all nine values.
 */
package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

public final class ProductConstraints extends RawFieldsContainer<ProductConstraints> {

    /**
     * Integer, not int, so null means no lower age limit was given, which is different from 0.
     */
    @JsonPropertyDescription("The minimum age.")
    public final Integer minimumAge;

    @JsonPropertyDescription("The maximum age.")
    public final Integer maximumAge;

    @JsonPropertyDescription("The minimum age at expiration.")
    public final Integer minimumAgeAtExpiration;

    @JsonPropertyDescription("The maximum age at expiration.")
    public final Integer maximumAgeAtExpiration;

    /**
     * The unit is not set here; it comes from the JSON source.
     */
    @JsonPropertyDescription("The minimal duration.")
    public final Integer minDuration;

    @JsonPropertyDescription("The maximal duration.")
    public final Integer maxDuration;

    /**
     * BigDecimal keeps the exact decimal value from the JSON, along with its scale.
     */
    @JsonPropertyDescription("The insured minimal sum.")
    public final BigDecimal minSumInsured;

    @JsonPropertyDescription("The insured maximal sum.")
    public final BigDecimal maxSumInsured;

    /**
     * Nine parameters of few distinct types; Java callers must keep this exact order, since
     * swapping two Integer or two BigDecimal arguments still compiles.
     */
    public ProductConstraints(@JsonProperty("minimumAge") Integer minimumAge,
                              @JsonProperty("maximumAge") Integer maximumAge,
                              @JsonProperty("minimumAgeAtExpiration") Integer minimumAgeAtExpiration,
                              @JsonProperty("maximumAgeAtExpiration") Integer maximumAgeAtExpiration,
                              @JsonProperty("minDuration") Integer minDuration,
                              @JsonProperty("maxDuration") Integer maxDuration,
                              @JsonProperty("minSumInsured") BigDecimal minSumInsured,
                              @JsonProperty("maxSumInsured") BigDecimal maxSumInsured,
                              @JsonProperty("__raw") Map<String, Object> raw) {
        super(raw);
        this.minimumAge = minimumAge;
        this.maximumAge = maximumAge;
        this.minimumAgeAtExpiration = minimumAgeAtExpiration;
        this.maximumAgeAtExpiration = maximumAgeAtExpiration;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        this.minSumInsured = minSumInsured;
        this.maxSumInsured = maxSumInsured;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProductConstraints that = (ProductConstraints) o;
        // BigDecimal.equals compares scale too: a minSumInsured of 100 and one of 100.00 make two
        // constraints unequal, even though compareTo treats the amounts as the same.
        return Objects.equals(minimumAge, that.minimumAge) && Objects.equals(maximumAge,
                that.maximumAge) && Objects.equals(minimumAgeAtExpiration,
                that.minimumAgeAtExpiration) && Objects.equals(maximumAgeAtExpiration,
                that.maximumAgeAtExpiration) && Objects.equals(minDuration,
                that.minDuration) && Objects.equals(maxDuration, that.maxDuration)
                && Objects.equals(minSumInsured,
                that.minSumInsured) && Objects.equals(maxSumInsured, that.maxSumInsured)
                && Objects.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine values equals compares, so the scale of a BigDecimal also changes
        // the hash.
        return Objects.hash(minimumAge, maximumAge, minimumAgeAtExpiration,
                maximumAgeAtExpiration, minDuration, maxDuration, minSumInsured,
                maxSumInsured, raw);
    }

    @Override
    public String toString() {
        // Prints all eight limits and raw, so a dump shows every value equals looks at.
        return MoreObjects.toStringHelper(this).add("minimumAge", minimumAge).add(
                "maximumAge", maximumAge).add("minimumAgeAtExpiration", minimumAgeAtExpiration)
                .add("maximumAgeAtExpiration", maximumAgeAtExpiration).add("minDuration",
                        minDuration).add("maxDuration", maxDuration)
                .add("minSumInsured", minSumInsured).add("maxSumInsured", maxSumInsured)
                .add("raw", raw).toString();
    }
}
