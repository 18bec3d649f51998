/*
 * Converts an internal insurance product, with its covers, riders, results, flex rule records,
 * aggregated result, messages and caption, into an API Product. The public convert delegates to a
 * private overload that takes a rider flag; riders go through that same overload recursively with
 * the flag set, so a rider is built the same way as a product except that it becomes a Rider,
 * which is built without a riders list. Covers are delegated to InsuranceCoverResultConverter, and
 * each result is paired with the product that owns it before ResultConverter converts it.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result;

import com.google.common.collect.Collections2;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.result.AbstractProduct;
import com.weldatec.reflex.ras.api.assessment.result.Cover;
import com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation;
import com.weldatec.reflex.ras.api.assessment.result.Product;
import com.weldatec.reflex.ras.api.assessment.result.Rider;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.MessageImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.InternalToRasConversionContext;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InsuranceProductResultConverter extends AbstractEntityConverter<InsuranceProduct, Product, InternalToRasConversionContext> {

    @Autowired
    private InsuranceCoverResultConverter insuranceCoverResultConverter;

    @Autowired
    private ResultConverter resultConverter;

    @Autowired
    private FlexRuleInformationConverter flexRuleInformationConverter;

    @Override
    public Product convert(InsuranceProduct insuranceProduct, InternalToRasConversionContext conversionContext) {
        // The cast holds because the overload builds a Product whenever the rider flag is false.
        return (Product) convert(insuranceProduct, conversionContext, false);
    }

    private AbstractProduct<?> convert(InsuranceProduct insuranceProduct, InternalToRasConversionContext conversionContext,
                                       boolean isRider) {

        Set<Result> productResults = insuranceProduct.getResultGraph().getResults();

        // Covers and riders are converted before the product's own results; riders re-enter this
        // method with the flag set to true.
        List<Cover> covers = convertInsuranceCoverResults(insuranceProduct, conversionContext);

        List<Rider> riders = convertRiderResults(insuranceProduct, conversionContext);

        List<com.weldatec.reflex.ras.api.assessment.result.Result> insuranceProductResults = new ArrayList<>();

        // The emptiness check only skips the loop; a product without results gets an empty list.
        if (!productResults.isEmpty()) {
            for (Result result : productResults) {
                com.weldatec.reflex.ras.api.assessment.result.Result insuranceProductResult =
                        resultConverter.convert(new ResultForProduct(result, insuranceProduct), conversionContext);
                insuranceProductResults.add(insuranceProductResult);
            }
        }

        // Sorting with RESULT_COMPARATOR makes the output order independent of the Set's iteration
        // order.
        Collections.sort(insuranceProductResults, RESULT_COMPARATOR);

        Collection<FlexRuleExecutionInformation> flexRuleInformation = flexRuleInformationConverter.convert(
                insuranceProduct.getResultGraph().getFlexRuleExecutionInformation(), conversionContext, insuranceProduct);

        // The aggregated result is converted only when the product reports one; otherwise the API
        // object receives null.
        com.weldatec.reflex.ras.api.assessment.result.Result aggregatedResult = insuranceProduct.hasAggregatedResult() ?
                resultConverter.convert(new ResultForProduct(insuranceProduct.getAggregatedResult(), insuranceProduct),
                        conversionContext) : null;

        // The caption comes from the product descriptor found by name in the knowledge base
        // descriptor, translated into the context's language.
        InsuranceProductDescriptor descriptor = conversionContext.getKnowledgeBaseDescriptor().getInsuranceProduct(insuranceProduct.getName());
        String caption = TranslationService.translate(conversionContext.getLanguage().toString(), descriptor);

        // A rider gets a Rider identifier and object, and its own riders list is not passed on.
        if (isRider) {
            Identifier<com.weldatec.reflex.ras.api.product.Rider> insuranceProductId
                    = new Identifier<>(insuranceProduct.getName(), com.weldatec.reflex.ras.api.product.Rider.class);

            return new Rider(insuranceProductId, aggregatedResult, insuranceProductResults, covers,
                    flexRuleInformation, convertMessages(insuranceProduct, conversionContext), caption);
        }

        Identifier<com.weldatec.reflex.ras.api.product.InsuranceProduct> insuranceProductId
                = new Identifier<>(insuranceProduct.getName(), com.weldatec.reflex.ras.api.product.InsuranceProduct.class);

        return new Product(insuranceProductId, aggregatedResult, insuranceProductResults, covers, riders,
                flexRuleInformation, convertMessages(insuranceProduct, conversionContext), caption);

    }

    private Collection<Message> convertMessages(InsuranceProduct product, InternalToRasConversionContext conversionContext) {
        // Collections2.transform returns a lazy view, so each message is converted again whenever
        // the view is iterated, and changes to the product's message collection show through.
        return Collections2.transform(product.getMessages(), this::convertMessage);
    }

    private MessageImpl convertMessage(com.weldatec.reflex.ras.internalapi.assessment.messages.Message message) {
        // Maps the type by enum constant name, so an internal type with no API constant of the
        // same name makes valueOf throw IllegalArgumentException.
        Message.Type type = Message.Type.valueOf(message.getType().name());
        String text = message.getLabel();

        // The key is passed as its string form, and an absent member becomes null.
        return new MessageImpl(type, message.getKey().toString(), text, message.getSubject(), message.getMember().orNull());
    }

    private List<Rider> convertRiderResults(InsuranceProduct insuranceProduct, InternalToRasConversionContext conversionContext) {

        List<Rider> riders = new ArrayList<>();

        // Riders keep the order returned by getRiders, each converted as a rider through the
        // private overload.
        for (InsuranceProduct rider : insuranceProduct.getRiders()) {
            riders.add((Rider) convert(rider, conversionContext, true));
        }

        return riders;
    }

    private List<Cover> convertInsuranceCoverResults(InsuranceProduct insuranceProduct,
                                                     InternalToRasConversionContext conversionContext) {
        List<Cover> covers = new ArrayList<>();

        List<InsuranceCover> insuranceCovers = insuranceProduct.getInsuranceCovers();

        // Each cover is converted in list order, keeping the product's cover order in the output.
        for (InsuranceCover insuranceCover : insuranceCovers) {
            covers.add(insuranceCoverResultConverter.convert(insuranceCover, conversionContext));
        }

        return covers;
    }
}
