/*
 * Rule contract: a type, a selection test on one result, and a condition and computation over
 * dependency results and a risk profile.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;

public interface FlexRule {

     String getType();

     boolean selection(Result result);

     boolean condition(Result[] dependencies, RiskProfile riskProfile);

     void computation(Result[] dependencies, RiskProfile riskProfile);

}
