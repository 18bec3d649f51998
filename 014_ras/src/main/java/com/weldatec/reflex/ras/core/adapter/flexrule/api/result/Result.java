package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor;

import java.util.Collection;

import org.apiguardian.api.API;

/**
 * A result records insights computed by FlexRules.
 */
@API(status = API.Status.MAINTAINED, since = "16.0.0")
public interface Result {

    /**
     * INTERNAL accessor; FlexRuleResult.withParents and setParentResults supply this collection.
     */
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    Collection<Result> getParentResults();

    /**
     * Accepts a raw ResultAttribute, so the attribute's value type is not checked here.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Result withAttribute(ResultAttribute attribute);

    /**
     * @return The type of this result.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String getResultType();

    /**
     * Returns all result attributes of this result.
     *
     * @return The list of all result attributes.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Collection<ResultAttribute> getResultAttributes();

    /**
     * Gets the resultAttribute within this result that has given name. If there are more than one result attribute
     * with the same name, then this method will return the first one.
     *
     * @param name The name of the resultAttribute to return.
     * @return The first result attribute with name, <code>null</code> if result attribute with given name cannot be found.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    ResultAttribute getAttributeWithName(String name);

    /**
     * This flag indicates a special result that captures runtime validation issues and violations of the modeled rules and settings.
     *
     * @return <code>true</code> if the result captures violations of the rule modeling.
     */
    @API(status = API.Status.DEPRECATED, since = "16.0.0")
    @Deprecated(since = "16.0.0", forRemoval = true)
    boolean isGeneratedByFlexRule();

    /**
     * @return The assessment category defined by the current flex rule.
     */
    @API(status = API.Status.INTERNAL, since = "16.0.0")
    String getAssessmentCategory();

    /**
     * @return The name of the type of risk covered.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String getTypeOfRiskCoveredName();

    /**
     * Returns the result attribute with given name if this attribute is contained in this result and is of type number.
     * @param name The name of the result attribute to return the numeric value from.
     * @return The numeric value or <code>null</code> if such result attribute could not be found or is not of type number.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Double getNumericValueOfTag(String name);

    /**
     * Returns the result attribute with given name if this attribute is contained in this result and is of type string.
     * @param name The name of the result attribute to return the string value from.
     * @return The string value or <code>null</code> if such result attribute cannot be found or is not of type string.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String getStringValueOfTag(String name);

    /**
     * Returns the assessment factor this result belongs to.
     *
     * @return The current assessment factor.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AssessmentFactor getAssessmentFactor();

    /**
     * @return The names of the assessmentfactors this result is valid for
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String[] getAssessmentFactorNames();
}
