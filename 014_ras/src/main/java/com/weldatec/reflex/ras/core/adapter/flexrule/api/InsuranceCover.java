package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.DEPRECATED;
import static org.apiguardian.api.API.Status.INTERNAL;
import static org.apiguardian.api.API.Status.MAINTAINED;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;

import org.apiguardian.api.API;

/**
 * This is an API class to query the result of an assessment.
 * If no result exists, the result will be calculated recursively.
 *
 */
@API(status= MAINTAINED, since = "15.0.0")
public interface InsuranceCover extends ExecutionScope {
    /**
     * Gives the product this cover belongs to.
     */
    @API(status= INTERNAL, since = "15.0.0")
    InsuranceProduct getInsuranceProduct();
    @API(status= MAINTAINED, since = "15.0.0")
    TypeOfRiskCovered getTypeOfRiskCovered();
    /**
     * Results computed for this cover.
     */
    @API(status= MAINTAINED, since = "15.0.0")
    Result[] getResultList();
    @Deprecated(forRemoval = true, since = "15.0.0")
    @API(status= DEPRECATED, since = "15.0.0")
    String getId();
}
