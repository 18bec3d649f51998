package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.StructuredObject;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.ProvidesTranslationPlaceholders;

import java.util.Collection;
import java.util.Deque;
import java.util.Set;
import java.util.function.Predicate;

/**
 * <p>
 * The basic variable functionality.<br>
 * The exact type of the <b>value</b> is defined by the {@link VariableType} set
 * on the variable.<br>
 * The corresponding value types are the Wrapper types:
 * {@link Boolean}, {@link java.math.BigDecimal}, {@link java.util.Date}, {@link java.util.Map} for
 * {@link StructVariable}, and <code>{@link java.util.List}<{@link Variable}></code> for
 * {@link ListVariable}.
 * </p>
 * <p>
 * Attributes can be assigned to set/get/remove (see {@link TagAssignable}).
 * <br>
 * Note that the implementation should <b>always return a deep copy</b> of an
 * attribute whenever the attribute implements {@link Cloneable}.
 * </p>
 * 
 */
public interface Variable<T> extends Subject, StructuredObject, VariableGraphNode, ProvidesTranslationPlaceholders {
    
    /**
     * The scope of a {@link Variable} defines where it appears.
     */
    enum Scope {
        /**
         * Variables that are global and appear before any {@link #PRODUCT} or {@link #FACTOR}
         * question.
         */
        GLOBAL,

        /**
         * Variables that appear before any {@link #FACTOR} question but after all {@link #GLOBAL}.
         * These variables are global over all factors, but they are product variables since they
         * may appear only after a product has been selected.
         */
        PRODUCT,

        /**
         * Variables belonging to a specific/assigned factor and are regarded in
         * search and results/proposal relative to a specific product being
         * searched and proposed! These variables appear after all
         * {@link #PRODUCT} and {@link #GLOBAL}.
         */
        FACTOR
    }
    
    /**
     * Special predicate determining whether a variable is calculated.
     */
    Predicate<Variable<?>> CALCULATED_PREDICATE = variable -> {
        // Used to filter collections of variables down to the calculated ones; it delegates
        // entirely to isCalculated.
        return variable.isCalculated();
    };

    /**
     * The value type of a variable. SINGLESELECTION stores a String, BIGDECIMAL a BigDecimal, DATE
     * a Date, OBJECT a Map for struct variables, and LIST a List of nested variables.
     */
    enum VariableType {
        STRING, SINGLESELECTION, BIGDECIMAL, BOOLEAN, DATE,
        OBJECT,
        LIST,
        SET, MAP
    }
    
    /**
     * Whether the variable is currently valid. This is only {@link VariableValidator}, which
     * on setting any value will validate and check that the value is valid. This is used by
     * some listeners that need to make decisions about variables maybe having values that are
     * not constrained yet, but not inherently illegal (which however they do evaluate to
     * during evaluation).
     */
    boolean isValid();


    /**
     * Sets whether the variable is currently valid.
     */
    void setValid(boolean valid);

    /**
     * Overridden from a super interface only to redeclare it on Variable; the name identifies the
     * variable within its context.
     */
    @Override
    String getName();
    
    /**
     * The type determines which Java class getValue returns, so callers that cast the value or use
     * as() must match this type.
     */
    VariableType getType();
    
    /**
     * The scope of the variable defines which stage of the assessment the
     * variable belongs to.
     * 
     * @return scope of the variable
     */
    Scope getScope();

    /**
     * This variable may be <b>not be attached to a specific/assigned factor</b>
     * in an answer file.<br>
     * Therefore this method is <b>deprecated!</b>.
     * 
     * @return The referenced assessmentfactor
     */
    @Deprecated
    Optional<AssessmentFactor> getAssessmentFactor();
    
    
    /**
     * The stored value is returned, or null if there is no value.
     *
     * @return Stored value (may be null)
     */
    T getValue();


    /**
     * Set the given value.
     *
     * @param value Value to set. May be null (at least if {@link Variable#isOptional()} returns true).
     */
    void setValue(T value);


    /**
     * Whether this variable has a value currently.
     */
    boolean isValueSet();


    /**
     * Whether this variable is optional (can have a null value) or not.
     *
     * @return true if the value can be null, false otherwise.
     */
    boolean isOptional();


    /**
     * Set optional property of this variable. Attempts to set null values will fail if this is not set to {@code true}.
     *
     * @param optional {@code true}, if the variable should allow to store null values (be optional).
     */
    void setOptional(boolean optional);
    
    /**
     * Global variables are
     * {@link AssessmentSession#getGlobalVariables()}.<br>
     * They are part of the search for products (see
     * {@link VariableCalculator#calculate(AssessmentSession, Collection)}).
     * 
     * 
     * @return <code>true/false</code>
     */
    @Deprecated
    boolean isGlobal();

    /**
     * A calculated variable in an assesssment file. Actually the variable type is checked for being a
     * {@link DynamicVariable}.
     *
     * @return <code>true/false</code>
     */
    boolean isCalculated();

    /**
     * Variables that are referenced within answer files.
     */
    Collection<AssessmentFactor> getAssessmentFactorAnswerValues();

    /**
     * Product attribute variables always land on the product directly instead of
     * one tag entry.
     *
     * @return <code>true</code> if the variable should land on the product directly
     */
    boolean isProductAttribute();

    /**
     * See {@link #isProductAttribute()}.
     */
    void setProductAttribute(boolean attribute);


	/**
	 * Tags assigned to this variable. Attributes that implement Cloneable are returned as deep
	 * copies, so changing a returned tag does not change the variable.
	 */
	Set<Tag> getTags();
	
	/**
	 * Assigns every tag in the collection. Whether an empty collection clears the existing tags is
	 * not defined by this interface.
	 */
	void assignTags(Collection<Tag> tags);

	/**
	 * Assigns a single tag and returns a variable, which allows calls to be chained.
	 */
	Variable<?> assignTag(Tag tag);
	
	/**
	 * Assigns a tag under the given context name deque, the same kind of deque that constraints
	 * expose through getContext.
	 */
	void assignTag(Tag tag, Deque<String> context);
	
	/**
	 * A token that identifies this variable. It is separate from getName.
	 */
	String getToken();

	<C extends Variable<?>> C as(Class<C> subclass);

    /**
     * Gets the translated variable label.
     *
     * @return The label
     */
    String getLabel();


    /**
     * Gets the translated variable help text.
     *
     * @return The help text
     */
    String getHelptext();


    /**
     * Gets the translated variable sub text.
     *
     * @return The sub text
     */
    String getSubtext();


    /**
     * Gets the translated variable info text.
     *
     * @return The info text
     */
    String getInfotext();
    
    /**
     * Gets all declarative statements that are inherited from parent {@link DynamicVariable variables}.
     * See "declarative programming".
     * 
     * @return Statements
     */
    Collection<String> getDeclarativeStatements();
}
