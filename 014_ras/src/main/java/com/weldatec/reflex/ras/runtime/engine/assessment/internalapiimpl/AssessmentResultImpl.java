/*
 * Represents one assessment result as a value built from the risk type covered, the factor, a type
 * string, a set of attributes and a default-result flag. Instances start with no attributes, and
 * withAttribute returns a new instance with one more attribute instead of changing this one.
 * equals, hashCode and toString all use the same five fields; since attributes are compared as
 * sets, two results whose equal attributes were added in different orders still compare equal.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.DefaultToStringStyle;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AssessmentResultImpl implements AssessmentResult {

    private final TypeOfRiskCovered torc;
    private final AssessmentFactor factor;
    private final String type;
    /**
     * Either the empty set from the public constructor or a private copy made by withAttribute; no
     * method changes it after construction.
     */
    private final Set<AssessmentResultAttribute> attributes;
    private final boolean isDefaultResult;

    public AssessmentResultImpl(TypeOfRiskCovered torc, AssessmentFactor factor, String type, boolean isDefaultResult) {
        // Every result built from outside starts with an empty attribute set; attributes are added
        // only through withAttribute.
        this(torc, factor, type, Collections.<AssessmentResultAttribute> emptySet(), isDefaultResult);
    }

    /**
     * Private, so only the public constructor and withAttribute can supply an attribute set and no
     * caller-owned set is ever stored.
     */
    private AssessmentResultImpl(TypeOfRiskCovered torc, AssessmentFactor factor, String type,
            Set<AssessmentResultAttribute> attributes, boolean isDefaultResult) {
        super();
        this.torc = torc;
        this.factor = factor;
        this.type = type;
        this.attributes = attributes;
        this.isDefaultResult = isDefaultResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult#getTorc()
     */
    @Override
    public TypeOfRiskCovered getTorc() {
        return this.torc;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult#getFactor()
     */
    @Override
    public AssessmentFactor getFactor() {
        return this.factor;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult#getType()
     */
    @Override
    public String getType() {
        return this.type;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult#getAttributes()
     */
    @Override
    public Collection<AssessmentResultAttribute> getAttributes() {
        // Wrapped unmodifiable so callers cannot change the set that equals and hashCode depend
        // on.
        return Collections.unmodifiableSet(this.attributes);
    }

    /**
     * Returns a copy of this result with the given attribute added.
     */
    public AssessmentResult withAttribute(String name, Object value) {
        // Copies into a LinkedHashSet, keeping attributes in the order they were added while this
        // result keeps its own set untouched; adding an attribute equal to one already present
        // leaves the copy the same size.
        LinkedHashSet<AssessmentResultAttribute> newAttributes = new LinkedHashSet<>(this.attributes);
        newAttributes.add(new AssessmentResultAttributeImpl(name, value));
        return new AssessmentResultImpl(this.torc, this.factor, this.type, newAttributes, this.isDefaultResult);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A set's hash code is the sum of its elements' hashes, so attribute order does not change
        // the result, consistent with equals.
        return new HashCodeBuilder().append(this.factor).append(this.torc).append(this.type).append(this.attributes)
                .append(this.isDefaultResult).toHashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass is never equal to an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AssessmentResultImpl other = (AssessmentResultImpl) obj;
        return new EqualsBuilder().append(this.factor, other.factor).append(this.torc, other.torc)
                .append(this.type, other.type).append(this.attributes, other.attributes)
                .append(this.isDefaultResult, other.isDefaultResult).isEquals();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final ToStringStyle style = DefaultToStringStyle.getInstance();
        return new ToStringBuilder(this, style).append("torc", this.torc).append("factor", this.factor)
                .append("type", this.type).append("attributes", this.attributes)
                .append("isDefaultResult", this.isDefaultResult).toString();
    }

    /**
     * Reports the flag given at construction; withAttribute carries it unchanged into each copy.
     */
    public boolean isDefaultResult() {
        return isDefaultResult;
    }

}
