package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

import java.util.Objects;

/**
 * Type of risk covered, with the result type that counts as its default result.
 */
public class TypeOfRiskCoveredDescriptor extends AbstractModelDescriptor {

    private static final long serialVersionUID = 1L;

    private final String defaultResult;

    public TypeOfRiskCoveredDescriptor(final String typeOfRiskCoveredName, final String defaultResult) {
        super(typeOfRiskCoveredName);
        this.defaultResult = defaultResult;
    }

    public String getDefaultResult() {
        return defaultResult;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), defaultResult);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        TypeOfRiskCoveredDescriptor other = (TypeOfRiskCoveredDescriptor) obj;
        return super.equals(other) && Objects.equals(defaultResult, other.defaultResult);
    }
}
