/*
 * Chooses the flex rule API wrapper for an internal result by testing its runtime type in turn:
 * rule cover results, then aggregated results, then flex rule results.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.result;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult;

public class InternalResultMapper
{
    public static Result createFromInternal( com.weldatec.reflex.ras.internalapi.assessment.result.Result internalResult )
    {
        // The tests run in this order, so an object implementing more than one of these interfaces
        // gets the first matching wrapper.
        if( internalResult instanceof com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult )
        {
            return new InternalResultImpl( (AssessmentFactorRuleCoverResult) internalResult );
        }
        if( internalResult instanceof com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult )
        {
            return new AggregatedFlexRuleResultImpl( (AggregatedResult) internalResult );
        }
        if( internalResult instanceof com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult)
        {
            return new FlexRuleResultImpl( (FlexRuleResult) internalResult );
        }
        // Unknown types throw IllegalArgumentException. A null input also ends up here and throws
        // NullPointerException from getClass, unlike the attribute mapper, which returns null.
        throw new IllegalArgumentException( "Can not create flex rule api object of class " + internalResult.getClass().toString() );
    }
}
