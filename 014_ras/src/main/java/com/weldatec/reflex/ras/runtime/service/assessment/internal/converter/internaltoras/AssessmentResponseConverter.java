/*
 * Builds the API assessment response from an internal output risk profile. It converts, in order:
 * the knowledge base reference, the product results, the categories and factors, and the variable
 * groups (used, next, required, unused, calculated), with form groups and labels. One
 * VariableConversionContext is built from the incoming context and the profile and shared by every
 * variable, label, form group and tag conversion. Messages are attached to the response by their
 * subject, either a variable or an insurance product. The injected converters are stateless from
 * this class's view; each convert call builds its own collections.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras;

import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.LabeledIdentifier;
import com.weldatec.reflex.ras.api.assessment.message.Message.Type;
import com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation;
import com.weldatec.reflex.ras.api.assessment.result.Product;
import com.weldatec.reflex.ras.api.assessment.result.ProductCollection;
import com.weldatec.reflex.ras.api.assessment.result.ProductSet;
import com.weldatec.reflex.ras.api.assessment.result.SimpleProductSet;
import com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.FormGroupVariable;
import com.weldatec.reflex.ras.api.assessment.variable.LabelVariable;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.product.QuestionScenario;
import com.weldatec.reflex.ras.core.service.assessment.converter.TagConverter;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductCollection;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable.Scope;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.MessageImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.NullEntityConversionContext;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset.Dataset;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.InsuranceProductResultConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.ResultConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.ResultForProduct;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.LabelVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.StructuringFormGroupVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.VariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.mapping.AssessmentResponseImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssessmentResponseConverter extends AbstractEntityConverter<OutputRiskProfile, AssessmentResponseImpl, InternalToRasConversionContext> {

	private static final Logger LOG = LoggerFactory.getLogger(AssessmentResponseConverter.class);

	@Autowired
	private KnowledgeBaseReferenceConverter knowledgeBaseReferenceCoverter;

	@Autowired
	private InsuranceProductResultConverter insuranceProductResultConverter;

	@Autowired
	private ResultConverter resultConverter;

	@Autowired
	private AssessmentCategoryExtractor assessmentCategoryExtractor;

	@Autowired
	private AssessmentFactorExtractor assessmentFactorExtractor;

	@Autowired
	private VariableConverter variableConverter;

	@Autowired
	private StructuringFormGroupVariableConverter structuringFormGroupVariableConverter;

	@Autowired
	private LabelVariableConverter labelVariableConverter;

	/**
	 * Used by convertTags for the tags of both labels and structuring form groups.
	 */
	@Autowired
	private TagConverter tagConverter;

	public TagConverter getTagConverter() {
		return tagConverter;
	}

	@Override
	public AssessmentResponseImpl convert(OutputRiskProfile riskProfile, InternalToRasConversionContext context) {

		KnowledgeBase knowledgeBase = context.getKnowledgeBase();

		// The knowledge base reference needs no extra information, so the shared null context is
		// passed.
		KnowledgeBaseId knowledgeBaseId = knowledgeBaseReferenceCoverter.convert(knowledgeBase,
				NullEntityConversionContext.getInstance());

		// the results for insurance products are related to outputRiskProfile
		ProductSet productSet = convertInsuranceProductResults(riskProfile, context);

		// Categories come from the union of the profile's factors and the context's initial
		// factors. A category referenced only by an initial factor therefore still appears in the
		// dataset, even though only the profile's factors become API factors below.
		Dataset<AssessmentCategory> assessmentCategoryDataset = assessmentCategoryExtractor.extract(Sets
				.union(riskProfile.getAssessmentFactors(), context.getInitialFactors()));
		Dataset<AssessmentFactor> assessmentFactorDataset = assessmentFactorExtractor.extract(
				riskProfile.getAssessmentFactors(), assessmentCategoryDataset, context);

		// This single context is reused by every variable, label, form group and tag conversion
		// that follows, and later supplies the response language.
		VariableConversionContext conversionContext = new VariableConversionContext(null, knowledgeBaseId, context,
				riskProfile);

		// These three groups are filtered to exclude product attributes and calculated variables
		// before conversion.
		Collection<AssessmentVariable> usedVariables = convertUsedAssessmentVariables(riskProfile, conversionContext);
		Collection<AssessmentVariable> nextVariables = convertNextAssessmentVariables(riskProfile, conversionContext);
		Collection<AssessmentVariable> requiredVariables = convertRequiredAssessmentVariables(riskProfile, conversionContext);

		// The same form group variable objects are added to both the required and the used
		// collections, after the ordinary variables.
		Collection<AssessmentVariable> formGroups = convertStructuredFormGroups(riskProfile, conversionContext);
		requiredVariables.addAll(formGroups);
		usedVariables.addAll(formGroups);

		// Labels are likewise shared by the required and used collections and come after the form
		// groups.
		Collection<AssessmentVariable> labels = convertLabels(riskProfile, conversionContext);
		requiredVariables.addAll(labels);
		usedVariables.addAll(labels);

		// Unused variables get neither form groups nor labels.
		Collection<AssessmentVariable> unusedVariables = convertUnusedAssessmentVariables(riskProfile, conversionContext);

		// Only the scenario id is taken from the context; the label is a fixed text.
		LabeledIdentifier<QuestionScenario> selectedQuestionScenario = convertQuestionScenario(conversionContext);

		AssessmentResponseImpl response = new AssessmentResponseImpl(knowledgeBaseId, selectedQuestionScenario,
				productSet);
		
		convertMessages(response, riskProfile.getMessages());

		response.addNextAssessmentVariables(nextVariables);
		response.addRequiredAssessmentVariables(requiredVariables);
		response.addUsedAssessmentVariables(usedVariables);
		response.addUnusedAssessmentVariables(unusedVariables);
		response.addAssessmentFactors(assessmentFactorDataset.getData());
		response.setLanguage(conversionContext.getLanguage());

		// Calculated variables go straight to convertAssessmentVariables: the non-calculated
		// filter would drop every one of them. Product attributes are still removed.
		response.setCalculatedVariables(convertAssessmentVariables(riskProfile.getCalculatedVariables(),
				conversionContext));

		return response;
	}

	private void convertMessages(AssessmentResponseImpl assessmentResponseImpl,
			Set<Message> assessmentMessages) {
		// Messages are attached to a variable id or a product name depending on their subject. A
		// message whose subject is neither a Variable nor an InsuranceProduct is converted but
		// added nowhere.
		for (Message assessmentMessage : assessmentMessages) {
			MessageImpl responseMessage = convertMessage(assessmentMessage);

			if (assessmentMessage.getSubject() instanceof Variable) {
				assessmentResponseImpl.addAssessmentVariableMessage(
						createIdFromVariable((Variable<?>) assessmentMessage.getSubject()), responseMessage);
			} else if (assessmentMessage.getSubject() instanceof InsuranceProduct) {
				assessmentResponseImpl.addInsuranceProductMessage(assessmentMessage.getSubject().getName(),
						responseMessage);
			}
		}
	}

	private MessageImpl convertMessage(Message message) {
		// Maps the internal message type to the API type by enum constant name; valueOf throws
		// IllegalArgumentException if the API enum has no constant of that name.
		Type type = Type.valueOf(message.getType().name());
		// An absent member becomes null through Guava's Optional.orNull.
		return new MessageImpl(type, message.getKey().toString(), message.getLabel(), message.getSubject(),
				message.getMember().orNull());
	}

	/**
	 * Global variables are keyed by their bare name; others are qualified by their context's name,
	 * e.g. context "person" and variable "age" give "person.age".
	 */
	private String createIdFromVariable(Variable<?> variable) {
		if (variable.getScope().equals(Scope.GLOBAL)) {
			return variable.getName();
		} else {
			return variable.getContext().getName() + '.' + variable.getName();
		}
	}

	private Collection<AssessmentVariable> convertLabels(RiskProfile riskProfile,
			VariableConversionContext context) {

		Collection<AssessmentVariable> labelVariables = new ArrayList<AssessmentVariable>();
		for (Label label : riskProfile.getLabels()) {
			// The label converter builds the variable, then its tags are copied onto it before it
			// is collected.
			LabelVariable labelVariable = labelVariableConverter.convert(label, context);
			convertTags(label, labelVariable, context);
			labelVariables.add(labelVariable);
		}
		return labelVariables;
	}

	private Collection<AssessmentVariable> convertStructuredFormGroups(
			RiskProfile riskProfile, VariableConversionContext context) {

		Collection<AssessmentVariable> formGroupVariables = new ArrayList<AssessmentVariable>();
		for (StructuringFormGroup formGroup : riskProfile
				.getStructuringFormGroups()) {
			// Same pattern as labels: the form group is converted, then its tags are added.
			FormGroupVariable formGroupVariable = structuringFormGroupVariableConverter.convert(formGroup, context);
			convertTags(formGroup, formGroupVariable, context);
			formGroupVariables.add(formGroupVariable);
		}
		return formGroupVariables;
	}

	private void convertTags(TagAssignable from, AbstractAssessmentVariable to, VariableConversionContext context) {
		// Each tag is converted with the variable context and appended in getTags order; no tags
		// leaves the variable untouched.
		for (Tag tag : from.getTags()) {
			to.addTag(getTagConverter().convert(tag, context));
		}
	}

	private ProductSet convertInsuranceProductResults(RiskProfile riskProfile,
			InternalToRasConversionContext conversionContext) {

		Collection<InsuranceProduct> insuranceProducts = riskProfile.getInsuranceProducts();

		List<Product> products = new ArrayList<Product>();

		// Product results keep the iteration order of the profile's insurance products and are
		// used by both kinds of product set.
		for (InsuranceProduct insuranceProduct : insuranceProducts) {
			products.add(insuranceProductResultConverter.convert(insuranceProduct, conversionContext));
		}

		ProductSet productSet;
		// A present product collection yields a ProductCollection with its own results; otherwise
		// the products form a SimpleProductSet.
		if (riskProfile.getInsuranceProductCollection().isPresent()) {
			InsuranceProductCollection collection = riskProfile.getInsuranceProductCollection().get();
			Identifier<ProductCollection> id = new Identifier<ProductCollection>(collection.getName(),
					ProductCollection.class);

			Set<Result> collectionResults = collection.getResultGraph().getResults();
			Collection<com.weldatec.reflex.ras.api.assessment.result.Result> insuranceProductCollectionResults = new ArrayList<com.weldatec.reflex.ras.api.assessment.result.Result>();
			if (!collectionResults.isEmpty()) {
				for (Result result : collectionResults) {
					LOG.debug(
							"Using default scenario for translations of textual result attributes on level of product collection '{}'",
							collection.getName());
					// Each collection-level result is wrapped in ResultForProduct and converted
					// with the incoming context, one debug line per result; an empty result graph
					// leaves the list empty.
					insuranceProductCollectionResults.add(resultConverter.convert(new ResultForProduct(result), conversionContext));
				}
			}

			// The caption reuses the identifier's value, built from the collection name.
			String caption = id.getValue();

			// Flex rule execution information is passed as an empty list.
			Collection<FlexRuleExecutionInformation> flexRuleInformation = new ArrayList<FlexRuleExecutionInformation>();

			productSet = new ProductCollection(id, insuranceProductCollectionResults, products, flexRuleInformation, caption);
		} else {
			productSet = new SimpleProductSet(products);
		}
		return productSet;
	}

	private Collection<AssessmentVariable> convertNextAssessmentVariables(RiskProfile riskProfile,
			VariableConversionContext conversionContext) {

		List<Variable<?>> nextAssessmentVariables = riskProfile.getNextAssessmentVariables();

		return convertNonCalculatedAssessmentVariables(nextAssessmentVariables, conversionContext);
	}

	private Collection<AssessmentVariable> convertRequiredAssessmentVariables(OutputRiskProfile riskProfile,
			VariableConversionContext conversionContext) {

		Collection<Variable<?>> requiredVariables = riskProfile.getRequiredVariables();
		return convertNonCalculatedAssessmentVariables(requiredVariables, conversionContext);
	}

	private Collection<AssessmentVariable> convertUsedAssessmentVariables(OutputRiskProfile riskProfile,
			VariableConversionContext conversionContext) {

		return convertNonCalculatedAssessmentVariables(riskProfile.getUsedAssessmentVariables(), conversionContext);
	}

	private Collection<AssessmentVariable> convertUnusedAssessmentVariables(OutputRiskProfile riskProfile,
			VariableConversionContext conversionContext) {

		return convertNonCalculatedAssessmentVariables(riskProfile.getUnusedAssessmentVariables(), conversionContext);
	}

	private Collection<AssessmentVariable> convertNonCalculatedAssessmentVariables(Collection<Variable<?>> inputVariables,
			VariableConversionContext conversionContext) {

		// Drops product attributes and calculated variables; e.g. of a required variable A, a
		// calculated B and a product attribute C, only A is converted.
		return convertAssessmentVariables(inputVariables.stream().filter(input -> {
			return !input.isProductAttribute() && !input.isCalculated();
		}).collect(Collectors.toList()), conversionContext);
	}

	private Collection<AssessmentVariable> convertAssessmentVariables(Collection<Variable<?>> inputVariables,
			VariableConversionContext conversionContext) {

		Collection<AssessmentVariable> assessmentVariables = new ArrayList<AssessmentVariable>();

		for (Variable<?> variable : inputVariables) {
			// Product attributes are skipped here too, which matters for the calculated-variable
			// path that bypasses the filter above.
			if (!variable.isProductAttribute()) {
				AssessmentVariable assessmentVariable = variableConverter.convert(variable, conversionContext);
				assessmentVariables.add(assessmentVariable);
			}
		}

		return assessmentVariables;
	}

	private LabeledIdentifier<QuestionScenario> convertQuestionScenario(
			InternalToRasConversionContext conversionContext) {
		// The scenario identifier is taken from the context's scenario id, with the fixed label
		// "Empty Label".
		return new LabeledIdentifier<QuestionScenario>(conversionContext.getScenarioId(), QuestionScenario.class,
				"Empty Label");
	}
}
