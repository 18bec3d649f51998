package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Splitter;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.ModelConverter;

import java.util.List;
import java.util.Objects;

/**
 * <p>
 * This class represents the scope of an assessment variable.
 * </p>
 *
 * <p>
 * For unambiguous identification of scoped instances of assessment data, the {@link ElementScope scope} information is
 * needed. The scopes used by the RAS are {@linkplain Scope.ScopeType global}, i.e. the instance of the corresponding
 * data is valid for the complete assessment, {@linkplain Scope.ScopeType insurance product} or
 * {@linkplain Scope.ScopeType assessment factor}.
 * </p>
 *
 * @see #isGlobal()
 * @see #isInsuranceProduct()
 * @see #isAssessmentFactor()
 *
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    creatorVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ElementScope extends AbstractMetadataContainingModelObject {

    private static final String GLOBAL_ID = "GLOBAL";
    public static final String INSURANCEPRODUCT = "INSURANCEPRODUCT";
    public static final String ASSESSMENTFACTOR = "ASSESSMENTFACTOR";

    @JsonIgnore
    private final String visibility;

    @JsonIgnore
    private final String referenceId;

    /**
     * Creates a new global scope.
     *
     * @return a new global scope instance
     *
     * @see #isGlobal()
     */
    public static ElementScope Global() {
        return new ElementScope(GLOBAL_ID, null);
    }

    public static Factory from(final Scope rasScope) {
        return new Factory(rasScope);
    }

    public ElementScope(final String visibility, final String referenceId) {
        this.visibility = visibility;
        this.referenceId = referenceId;
    }

    @JsonCreator
    private ElementScope(final String scope) {
        // Splits on the first colon only, so a reference ID may itself contain colons, e.g.
        // "INSURANCEPRODUCT:a:b" gives visibility "INSURANCEPRODUCT" and reference "a:b". Both
        // parts are trimmed; an empty or blank input leaves no element and get(0) throws.
        final List<String> scopeElements = Splitter.on(":").limit(2).trimResults().omitEmptyStrings().splitToList(scope);
        this.visibility = scopeElements.get(0);
        if (scopeElements.size() > 1) {
            this.referenceId = scopeElements.get(1);
        } else {
            this.referenceId = null;
        }
    }

    /**
     * @return <code>true</code> if this is the {@link #Global() global scope}; <code>false</code> otherwise
     */
    public boolean isGlobal() {
        return GLOBAL_ID.equals(visibility);
    }

    public boolean isInsuranceProduct() {
        return INSURANCEPRODUCT.equals(visibility);
    }

    public boolean isAssessmentFactor() {
        return ASSESSMENTFACTOR.equals(visibility);
    }

    public String getVisibility() {
        return visibility;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public Converter convert() {
        return new Converter(this);
    }

    @Override
    public int hashCode() {
        // Hashes on visibility alone, which stays consistent with equals because equal scopes
        // share visibility.
        return visibility.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ElementScope other = (ElementScope)obj;
        if (!visibility.equals(other.visibility))
            return false;
        return Objects.equals(referenceId, other.referenceId);
    }

    @Override
    @JsonValue
    public String toString() {
        final StringBuilder strBuilder = new StringBuilder(visibility);
        if (referenceId != null) {
            strBuilder.append(":").append(referenceId);
        }
        return strBuilder.toString();
    }

    public static final class Converter implements ModelConverter<ElementScope> {

        private final ElementScope restScope;

        private Converter(final ElementScope restScope) {
            this.restScope = restScope;
        }

        public Scope toRASScope() {
            try {
                // Visibility must match a ScopeType constant name exactly, or valueOf fails and a
                // ModelConversionException is thrown.
                return Scope.forType(Scope.ScopeType.valueOf(restScope.visibility), restScope.referenceId);
            } catch (RuntimeException e) {
                throw new ModelConversionException(restScope, e);
            }
        }
    }

    public static final class Factory {

        private final Scope rasScope;

        private Factory(final Scope rasScope) {
            this.rasScope = rasScope;
        }

        public ElementScope create() {
            // The RAS type name is used as visibility, so converting back with toRASScope yields
            // the same type.
            return new ElementScope(rasScope.getScopeType().name(), rasScope.getId().orNull());
        }
    }
}
