/*
 * Declares a fluent builder contract for a result that extends Result. Each method returns
 * AggregatedFlexRuleResult, so the typed attribute setters and the calls that name the results it
 * builds on can be chained in one expression.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.result;

import java.util.Date;

import org.apiguardian.api.API;

@API(status = API.Status.MAINTAINED, since = "16.0.0")
public interface AggregatedFlexRuleResult extends Result {

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AggregatedFlexRuleResult withBooleanAttribute(String name, Boolean value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AggregatedFlexRuleResult withStringAttribute(String name, String value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AggregatedFlexRuleResult withNumericAttribute(String name, Object value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AggregatedFlexRuleResult withTextualAttribute(String name, String value);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AggregatedFlexRuleResult withDateAttribute(String name, Date value);

    /**
     * Takes the initializing results as an array, while basedOnResult below takes a single one;
     * how they are combined is left to the implementation.
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AggregatedFlexRuleResult basedOnResults(Result[] initializingResults);

    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    AggregatedFlexRuleResult basedOnResult(Result initializingResult);

}
