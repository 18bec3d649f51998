/*
 * Converts internal flex rule execution records into their API counterparts, one output per input
 * in the input's iteration order, collected in a new list. Every result collection and aggregated
 * result inside a record is converted through ResultConverter with the shared conversion context
 * and product. The rule id, triggered flag, influenced results and rule source are handed on
 * unchanged, with an absent source becoming null.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result;

import com.weldatec.reflex.ras.api.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleExecutionInformation;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.InternalToRasConversionContext;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlexRuleInformationConverter {

    private final ResultConverter resultConverter;

    @Autowired
    public FlexRuleInformationConverter(ResultConverter resultConverter) {
        this.resultConverter = resultConverter;
    }

    public Collection<com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation> convert(
            Collection<FlexRuleExecutionInformation> flexRuleExecutionInformation, InternalToRasConversionContext conversionContext, InsuranceProduct insuranceProduct) {

        Collection<com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation> resultCollection = new ArrayList<>();

        // An empty input collection yields an empty list.
        for (FlexRuleExecutionInformation execInfo : flexRuleExecutionInformation) {
            // Aggregated results before and after are optional; an absent one is not converted and
            // becomes null in the API record.
            Result aggregatedResultBefore = execInfo.getAggregatedResultBefore()
                    .map(result -> resultConverter.convert(result, conversionContext, insuranceProduct)).orElse(null);
            Result aggregatedResultAfter = execInfo.getAggregatedResultAfter()
                    .map(result -> resultConverter.convert(result, conversionContext, insuranceProduct)).orElse(null);

            // The four converted collections are passed by position as removed, added, before,
            // after, so this order decides which collection lands in which slot of the API record.
            resultCollection.add(new com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation(execInfo.getFlexRuleId(),
                    resultConverter.convertCollection(execInfo.getResultsRemoved(), conversionContext, insuranceProduct),
                    resultConverter.convertCollection(execInfo.getResultsAdded(), conversionContext, insuranceProduct),
                    resultConverter.convertCollection(execInfo.getResultsBefore(), conversionContext, insuranceProduct),
                    resultConverter.convertCollection(execInfo.getResultsAfter(), conversionContext, insuranceProduct),
                    aggregatedResultBefore, aggregatedResultAfter, execInfo.getTriggered(), execInfo.getInfluencedResults(),
                    execInfo.getFlexRuleSource().orElse(null)));
        }

        return resultCollection;
    }

}
