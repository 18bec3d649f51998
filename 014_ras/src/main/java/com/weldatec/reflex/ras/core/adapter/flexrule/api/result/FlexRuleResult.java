/*
 * Declares the fluent contract for a single rule result on top of Result. Each with and for method
 * returns FlexRuleResult, so typed attributes, category, type of risk covered, assessment factors
 * and parents can be set in one chain. Parents arrive either as an array through withParents or as
 * a collection through setParentResults, which returns nothing and is marked internal.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import java.util.Collection;
import java.util.Date;

import org.apiguardian.api.API;

@API(status = API.Status.MAINTAINED, since = "16.0.0")
public interface FlexRuleResult extends Result {

    /**
     * The value must be a Number here, so primitive arguments are boxed at the call site.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withNumericAttribute(String name, Number value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withTextualAttribute(String name, String value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withStringAttribute(String name, String value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withBooleanAttribute(String name, Boolean value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withDateAttribute(String name, Date value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withCategory(String category);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult forTypeOfRiskCovered(String typeOfRiskCovered);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withAssessmentFactors(String[] assessmentFactors);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    FlexRuleResult withParents(Result[] parents);

    @API(status = API.Status.INTERNAL, since = "16.0.0")
    void setParentResults(Collection<Result> results);

}
