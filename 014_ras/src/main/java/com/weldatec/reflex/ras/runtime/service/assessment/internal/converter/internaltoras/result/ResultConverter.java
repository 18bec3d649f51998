/*
 * Converts internal assessment results, each paired with an optional insurance product, into API
 * Result objects with translated labels. One result's translation placeholders are gathered in a
 * fixed order before anything is translated: a lone assessment factor's own placeholder, the
 * product name when present, the sorted factor labels, then every attribute's placeholders. That
 * collection is handed to the attribute converter's context and also used for the result type
 * label, so attribute labels, key values and the result label are all filled from one set.
 * Assessment factors are resolved by name through the conversion context and must all be known.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.result.Result;
import com.weldatec.reflex.ras.api.assessment.result.attributes.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderId;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.InternalToRasConversionContext;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResultConverter extends AbstractEntityConverter<ResultForProduct, Result, InternalToRasConversionContext> {

	/**
	 * Converts each attribute and translates its label and key value with the placeholders
	 * collected in convert.
	 */
	@Autowired
	private ResultAttributeConverter resultAttributeConverter;

	public Collection<Result> convertCollection(Collection<? extends com.weldatec.reflex.ras.internalapi.assessment.result.Result> results,
			InternalToRasConversionContext conversionContext, InsuranceProduct product) {
		// A null collection yields an empty list instead of an exception; the product is paired
		// with every result in the collection.
		if (results == null) {
			return Collections.emptyList();
		}
		return results.stream().map(result -> this.convert(new ResultForProduct(result, product), conversionContext))
				.collect(Collectors.toList());
	}

	public Result convert(com.weldatec.reflex.ras.internalapi.assessment.result.Result result,
			InternalToRasConversionContext conversionContext, InsuranceProduct product) {
		return this.convert(new ResultForProduct(result, product), conversionContext);
	}

	@Override
	public Result convert(ResultForProduct resultProduct, InternalToRasConversionContext conversionContext) {
		com.weldatec.reflex.ras.internalapi.assessment.result.Result result = resultProduct.getResult();
		String resultType = result.getResultType();
		String[] assessmentFactorNames = result.getAssessmentFactorNames();
		// A fresh list per result, so placeholders from one result never appear in another's
		// translations.
		Collection<TranslationPlaceholder> placeholders = new LinkedList<>();

		this.addAssessmentFactorPlacehoders(conversionContext, assessmentFactorNames, placeholders);
		// getProduct returns a Guava Optional, while convertAssessmentFactor uses
		// java.util.Optional.
		if (resultProduct.getProduct().isPresent()) {
			this.addCurrentProductPlaceholder(conversionContext, resultProduct, placeholders);
		}
		this.addAssessmentFactorNamesPlacholder(conversionContext, assessmentFactorNames, placeholders);
		this.addAllAttributesAsTranslationPlaceholders(result, placeholders);

		// The attribute context receives the finished placeholder list, so all additions must
		// happen before this point.
		ResultAttributeConverter.ResultAttributeConversionContext attributeConversionContext = new ResultAttributeConverter.ResultAttributeConversionContext(
				conversionContext.getKnowledgeBase(), conversionContext.getKnowledgeBaseDescriptor(),
				conversionContext.getLanguage(), conversionContext.getScenarioId(), placeholders);
		Collection<ResultAttribute<?>> resultAttributes = result.getResultAttributes().stream().map(
				attribute -> this.resultAttributeConverter.convert(attribute, attributeConversionContext))
				.collect(Collectors.toList());
		// Every factor name must be known to the context; one unknown name aborts the whole result
		// with an IllegalArgumentException.
		Collection<AssessmentFactor> assessmentFactors = Arrays.asList(assessmentFactorNames).stream()
				.map(name -> this.convertAssessmentFactor(conversionContext, name)).collect(Collectors.toList());
		ResultTypeDescriptor resultTypeDescriptor = conversionContext.getKnowledgeBaseDescriptor()
				.getResultType(resultType);
		// The result type label is translated with the same placeholders as the attribute labels.
		String label = TranslationService.translate(conversionContext.getLanguage().toString(), resultTypeDescriptor,
				placeholders.toArray(new TranslationPlaceholder[placeholders.size()]));

		return new Result(resultType, label, resultAttributes, assessmentFactors);
	}

	private AssessmentFactor convertAssessmentFactor(InternalToRasConversionContext conversionContext, String name) {
		Preconditions.checkArgument(conversionContext.getAssessmentFactor(name).isPresent(),
				"Unknown assessment factor %s", name);
		com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor factor = conversionContext
				.getAssessmentFactor(name).get();
		// The category is rebuilt from the internal factor's category name and label.
		AssessmentCategory category = new AssessmentCategory(factor.getAssessmentCategory().getName(),
				factor.getAssessmentCategory().getLabel());
		AssessmentFactor res = new AssessmentFactor(factor.getName(), category);
		// A null or blank factor label is never set, so the API factor keeps whatever default its
		// constructor gives.
		String label = Optional.ofNullable(factor.getLabel()).orElse("");
		if (!label.trim().isEmpty()) {
			res.setLabel(label);
		}
		return res;
	}

	private void addAllAttributesAsTranslationPlaceholders(
			com.weldatec.reflex.ras.internalapi.assessment.result.Result result,
			Collection<TranslationPlaceholder> placeholders) {
		for (com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute<?> attribute : result
				.getResultAttributes()) {
			// Attributes add their placeholders in attribute order, after the static placeholders
			// added earlier.
			placeholders.addAll(Arrays.asList(attribute.getTranslationPlaceholders()));
		}
	}

	private void addAssessmentFactorNamesPlacholder(InternalToRasConversionContext conversionContext,
			String[] assessmentFactorNames, Collection<TranslationPlaceholder> placeholders) {
		// The value is computed only when a translation asks for it, by looking up each factor's
		// label in the repository at that moment.
		placeholders.add(new TranslationPlaceholder() {

			@Override
			public StaticTranslationPlaceholderIds getTranslationPlaceholderId() {
				return StaticTranslationPlaceholderIds.ASSESSMENT_FACTOR_NAMES;
			}

			@Override
			public String getTranslationPlaceholderValue() {
				List<String> factorLabels = new LinkedList<>();
				for (String assessmentFactorName : assessmentFactorNames) {
					factorLabels.add(conversionContext.getInternalApiRepository()
							.retrieveFactorByName(assessmentFactorName).getLabel());
				}
				// Sorting ignores case, so labels such as "weight" and "Age" join as "Age,
				// weight".
				Collections.sort(factorLabels, String::compareToIgnoreCase);

				return String.join(", ", factorLabels);
			}
		});
	}

	private void addCurrentProductPlaceholder(InternalToRasConversionContext conversionContext,
			ResultForProduct resultProduct, Collection<TranslationPlaceholder> placeholders) {
		placeholders.add(new TranslationPlaceholder() {

			@Override
			public String getTranslationPlaceholderValue() {
				// get is reached only if the product was present, because this placeholder is
				// added only in that case.
				InsuranceProduct product = resultProduct.getProduct().get();
				InsuranceProductDescriptor productDescriptor = conversionContext.getKnowledgeBaseDescriptor()
						.getInsuranceProduct(product.getName());
				// The product placeholder holds the product's translated display name, not its
				// internal name.
				return TranslationService.translate(conversionContext.getLanguage().toString(), productDescriptor);
			}

			@Override
			public TranslationPlaceholderId getTranslationPlaceholderId() {
				return StaticTranslationPlaceholderIds.PRODUCT;
			}
		});
	}

	private void addAssessmentFactorPlacehoders(InternalToRasConversionContext conversionContext,
			String[] assessmentFactorNames, Collection<TranslationPlaceholder> placeholders) {
		// a single assessment factor contributes its own first translation placeholder
		if (assessmentFactorNames.length == 1) {
			// With zero or several factors nothing is added here; a lone factor must offer at
			// least one placeholder, or indexing element zero throws.
			placeholders.add(conversionContext.getInternalApiRepository().retrieveFactorByName(assessmentFactorNames[0])
					.getTranslationPlaceholders()[0]);
		}
	}
}
