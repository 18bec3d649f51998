/*
 * Turns one internal insurance cover into an API Cover holding its identifier, its sorted results,
 * its sorted raw results, its converted flex rule execution records and a translated caption.
 * Results and flex rule records all come from the cover's result graph and are converted in the
 * context of the product that owns the cover, since each result is paired with that product before
 * ResultConverter sees it. It is a Spring component whose three collaborators are field-injected,
 * so they are set only once the container has built it.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result;

import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.result.Cover;
import com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.InternalToRasConversionContext;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InsuranceCoverResultConverter
        extends AbstractEntityConverter<InsuranceCover, Cover, InternalToRasConversionContext> {

    @Autowired
    private ResultAttributeConverter resultAttributeConverter;

    @Autowired
    private ResultConverter resultConverter;

    @Autowired private FlexRuleInformationConverter flexRuleInformationConverter;

    @Override
    public Cover convert(InsuranceCover insuranceCover, InternalToRasConversionContext conversionContext) {

        // The identifier is keyed by the cover's name and typed with the API cover class.
        Identifier<com.weldatec.reflex.ras.api.product.InsuranceCover> insuranceCoverId =
                new Identifier<>(insuranceCover.getName(), com.weldatec.reflex.ras.api.product.InsuranceCover.class);

        // Processed and raw results are read separately and converted into two independent lists
        // of the Cover.
        Collection<Result> coverResults = insuranceCover.getResultGraph().getResults();
        Collection<Result> rawCoverResults = insuranceCover.getResultGraph().getRawResults();

        Collection<FlexRuleExecutionInformation> flexRuleInformation = flexRuleInformationConverter.convert(
                insuranceCover.getResultGraph().getFlexRuleExecutionInformation(), conversionContext, insuranceCover.getInsuranceProduct());

        // The caption comes from the cover descriptor found by name in the knowledge base
        // descriptor, translated into the context's language.
        InsuranceCoverDescriptor descriptor = conversionContext.getKnowledgeBaseDescriptor().getInsuranceCover(insuranceCover.getName());
        String caption = TranslationService.translate(conversionContext.getLanguage().toString(), descriptor);

        return new Cover(insuranceCoverId,
                convertCovers(conversionContext, coverResults, insuranceCover.getInsuranceProduct()),
                convertCovers(conversionContext, rawCoverResults, insuranceCover.getInsuranceProduct()),
                flexRuleInformation, caption);

    }

    /**
     * Pairs each internal result with the owning product, converts it to an API result and returns
     * the list sorted by the base class's RESULT_COMPARATOR.
     */
    private Collection<com.weldatec.reflex.ras.api.assessment.result.Result> convertCovers(
            InternalToRasConversionContext conversionContext,
            Collection<Result> resultProduct, InsuranceProduct insuranceProduct) {
        // Sized to the input so the list does not need to grow while the loop fills it.
        List<com.weldatec.reflex.ras.api.assessment.result.Result> insuranceCoverResults = new ArrayList<>(resultProduct.size());

        // The emptiness check only skips the loop; an empty input still yields an empty list.
        if (!resultProduct.isEmpty()) {
            for (Result result : resultProduct) {
                com.weldatec.reflex.ras.api.assessment.result.Result insuranceCoverResult =
                        resultConverter.convert(new ResultForProduct(result, insuranceProduct),
                                conversionContext);
                insuranceCoverResults.add(insuranceCoverResult);
            }
        }

        // Sorting after conversion makes the output order independent of the iteration order of
        // the input collection.
        insuranceCoverResults.sort(RESULT_COMPARATOR);

        return insuranceCoverResults;
    }


}
