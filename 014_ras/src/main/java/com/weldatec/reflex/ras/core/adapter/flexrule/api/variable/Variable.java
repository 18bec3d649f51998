package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;

import java.util.Collection;
import java.util.Deque;
import java.util.Optional;
import java.util.Set;

import org.apiguardian.api.API;

/**
 * Base contract for all assessment variables; T is the Java type of the value.
 */
@API(status = API.Status.MAINTAINED)
public interface Variable<T> {

    /**
     * The kind of value a variable holds, such as STRING, NUMBER or LIST.
     */
    @API(status = API.Status.MAINTAINED)
    enum VariableType {
        STRING,
        SINGLESELECTION,
        NUMBER,
        BOOLEAN,
        DATE,
        OBJECT,
        LIST,
        SET,
        MAP
    }

    /**
     * Where a variable applies, whether globally, per product or per factor; prefer this over the
     * deprecated isGlobal.
     */
    @API(status = API.Status.MAINTAINED)
    enum Scope {
        GLOBAL,
        PRODUCT,
        FACTOR
    }

    /**
     * Returns whether this variable contains a valid value.
     *
     * @return True if this variable contains a valid value, otherwise false.
     */
    @API(status = API.Status.MAINTAINED)
    boolean isValid();

    /**
     * Sets the validation state of this variable.
     * @param valid
     * The new validation state.
     */
    @API(status = API.Status.INTERNAL)
    void setValid(boolean valid);

    /**
     * The name of this variable; getToken below returns the internal name.
     */
    @API(status = API.Status.MAINTAINED)
    String getName();

    /**
     * Reports which VariableType this variable is.
     */
    @API(status = API.Status.MAINTAINED)
    VariableType getType();

    /**
     * @return The scope of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    Scope getScope();

    /**
     * @return The assessment factor this variable belongs to.
     */
    @Deprecated(forRemoval = true, since = "16.0.0")
    @API(status = API.Status.DEPRECATED)
    Optional<AssessmentFactor> getAssessmentFactor();

    /**
     * Checks whether a value has been set to this variable or not.
     *
     * @return True if a value has been set, otherwise false.
     */
    @API(status = API.Status.MAINTAINED)
    boolean isValueSet();

    /**
     * Checks whether a value for this variable may be omitted or not.
     *
     * @return True if this variable is optional, otherwise false.
     */
    @API(status = API.Status.MAINTAINED)
    boolean isOptional();

    /**
     * Sets whether this variable is optional.
     * @param optional The new 'optional'-value.
     */
    @API(status = API.Status.MAINTAINED)
    void setOptional(boolean optional);

    /**
     * @return <code>true</code> if this variable is global.
     */
    @Deprecated(forRemoval = true, since = "16.0.0")
    @API(status = API.Status.DEPRECATED)
    boolean isGlobal();

    /**
     * @return <code>true</code> if this variable is calculated.
     */
    @API(status = API.Status.MAINTAINED)
    boolean isCalculated();

    /**
     * @return The assessment factors related to the answer values of this variable.
     */
    @Deprecated(forRemoval = true, since = "16.0.0")
    @API(status = API.Status.DEPRECATED)
    Collection<AssessmentFactor> getAssessmentFactorAnswerValues();

    /**
     * @return <code>true</code> if this variable is a product attribute.
     */
    @API(status = API.Status.MAINTAINED)
    boolean isProductAttribute();

    /**
     * INTERNAL setter for the flag read by isProductAttribute.
     */
    @API(status = API.Status.INTERNAL)
    void setProductAttribute(boolean productAttribute);

    /**
     * @return Return the tags of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    Set<Tag> getTags();

    /**
     * Assigns the tags to this variable.
     *
     * @param tags The tags that will be added to this variable.
     */
    @API(status = API.Status.MAINTAINED)
    void assignTags(Collection<Tag> tags);

    /**
     * Assign a tag to a variable.
     *
     * @param tag The tag to assign.
     * @return The variable.
     */
    @API(status = API.Status.MAINTAINED)
    Variable<?> assignTag(Tag tag);

    /**
     * INTERNAL overload; refName is a deque of reference name parts used while resolving tag
     * values.
     */
    @SuppressWarnings("unchecked")
    @API(status = API.Status.INTERNAL)
    void assignTag(Tag tagWithValueRef, Deque<String> refName);

    /**
     * @return The internal name of this variable.
     */
    @API(status = API.Status.INTERNAL)
    String getToken();

    /**
     * @return The label of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    String getLabel();

    /**
     * @return The help text of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    String getHelptext();

    /**
     * @return The sub text of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    String getSubtext();

    /**
     * @return The information text of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    String getInfotext();

    /**
     * @return The declarative statements of this variable.
     */
    @API(status = API.Status.MAINTAINED)
    Collection<String> getDeclarativeStatements();

    /**
     * Returns the variable context managing this variable.
     * @return The variable context.
     */
    @API(status = API.Status.INTERNAL)
    AssessmentVariableContext getContext();
}
