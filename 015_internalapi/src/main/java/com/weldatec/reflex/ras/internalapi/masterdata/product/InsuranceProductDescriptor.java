/*
 * Describes a full insurance product: its covers, riders, product attributes, offered question
 * scenarios with a default, offered languages with a default, flex rule ids, application forms and
 * translations keyed by language. The constructor stores every reference as passed. The covers,
 * riders, scenarios and languages are handed out as read-only views. Attributes, flex rule ids,
 * application forms and translations are returned as the stored objects. Rider lookups search the
 * riders set by name, and getMandatoryRiders filters it on RiderDescriptor::isMandatory. equals
 * and hashCode cover every field except the translations. getDefaultTranslation returns the
 * product name.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.QuestionScenarioDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class InsuranceProductDescriptor extends AbstractModelDescriptor implements TranslationSupport {

	private static final long serialVersionUID = 1L;
	private final Set<InsuranceCoverDescriptor> insuredCovers;
	private final Set<RiderDescriptor> riders;
	private final Set<ProductAttributeDescriptor> productAttributes;
	/**
	 * Holds question scenario descriptors themselves, as does defaultQuestionScenarioId, despite
	 * the Ids suffix; the language fields follow the same pattern.
	 */
	private final Set<QuestionScenarioDescriptor> availableQuestionScenarioIds;
	private final QuestionScenarioDescriptor defaultQuestionScenarioId;
	private final Set<LanguageDescriptor> availableLanguageIds;
	private final LanguageDescriptor defaultLanguageId;
	private final List<String> flexRuleIds;
	private final List<ApplicationFormDescriptor> applicationForms;
	private final Map<String, TranslationDescriptor> availableTranslations;

	public InsuranceProductDescriptor(String insuranceProductName, Set<InsuranceCoverDescriptor> insuredCovers, Set<RiderDescriptor> riders, Set<ProductAttributeDescriptor> productAttributes,
			Set<QuestionScenarioDescriptor> availableQuestionScenarios, QuestionScenarioDescriptor defaultQuestionScenario,
			Set<LanguageDescriptor> availableLanguages, LanguageDescriptor defaultLanguage, List<String> flexRuleIds, List<ApplicationFormDescriptor> applicationForms,
			Map<String, TranslationDescriptor> availableTranslations) {
		super(insuranceProductName);

		this.insuredCovers = insuredCovers;
		this.riders = riders;
		this.productAttributes = productAttributes;
		this.availableQuestionScenarioIds = availableQuestionScenarios;
		this.defaultQuestionScenarioId = defaultQuestionScenario;
		this.availableLanguageIds = availableLanguages;
		this.defaultLanguageId = defaultLanguage;
		this.flexRuleIds = flexRuleIds;
		this.applicationForms = applicationForms;
		this.availableTranslations = availableTranslations;
	}

	/**
	 * @return the insuredCovers
	 */
	public Set<InsuranceCoverDescriptor> getInsuredCovers() {
		return Collections.unmodifiableSet(insuredCovers);
	}

	/**
	 * @return the riders
	 */
	public Set<RiderDescriptor> getRiders() {
		return Collections.unmodifiableSet(riders);
	}

	public Set<RiderDescriptor> getMandatoryRiders() {
		// Collecting into a LinkedHashSet keeps the order in which the riders set yields them;
		// riders A (mandatory), B (optional), C (mandatory) give {A, C}.
		LinkedHashSet<RiderDescriptor> result = this.riders.stream().filter(RiderDescriptor::isMandatory).collect(Collectors.toCollection(LinkedHashSet::new));
		return Collections.unmodifiableSet(result);
	}

	public boolean hasRider(String riderName) {
		// True exactly when getRider finds a rider with that name.
		return getRider(riderName) != null;
	}

	/**
	 * @return the productAttributes
	 */
	public Set<ProductAttributeDescriptor> getProductAttributes() {
		// Returned without a read-only wrapper, so the caller gets the stored set itself.
		return productAttributes;
	}

	/**
	 * @return the availableQuestionScenarioIds
	 */
	public Set<QuestionScenarioDescriptor> getAvailableQuestionScenarioIds() {
		return Collections.unmodifiableSet(availableQuestionScenarioIds);
	}

	/**
	 * @return the defaultQuestionScenarioId
	 */
	public QuestionScenarioDescriptor getDefaultQuestionScenario() {
		return defaultQuestionScenarioId;
	}

	/**
	 * @return the availableLanguageIds
	 */
	public Set<LanguageDescriptor> getAvailableLanguages() {
		return Collections.unmodifiableSet(availableLanguageIds);
	}

	/**
	 * @return the defaultLanguageId
	 */
	public LanguageDescriptor getDefaultLanguage() {
		return defaultLanguageId;
	}

	/**
	 * @return the flexRuleIds
	 */
	public List<String> getFlexRuleIds() {
		// The stored list is returned directly, so equals and hashCode reflect any later changes
		// made to it.
		return flexRuleIds;
	}

	public RiderDescriptor getRider(String name) {
		// Returns the first rider whose name equals the argument, or null when none matches; with
		// duplicate names the result depends on the riders set's iteration order.
		return riders.stream().filter(rider -> rider.getName().equals(name)).findFirst().orElse(null);
	}

	public List<ApplicationFormDescriptor> getApplicationForms() {
		return applicationForms;
	}

	@Override
	public int hashCode() {
		// Objects.hash over the parent hash and nine fields; availableTranslations is excluded,
		// matching equals.
		return Objects.hash(super.hashCode(), applicationForms, availableLanguageIds, availableQuestionScenarioIds, defaultLanguageId, defaultQuestionScenarioId, flexRuleIds, insuredCovers,
				productAttributes, riders);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Null and exact-class checks run before super.equals here, so the parent comparison only
		// ever sees another InsuranceProductDescriptor.
		if (obj == null || getClass() != obj.getClass())
			return false;
		InsuranceProductDescriptor other = (InsuranceProductDescriptor) obj;
		// super.equals is evaluated first and the chain stops at the first mismatch;
		// Objects.equals treats two null fields as equal.
		return super.equals(obj) && Objects.equals(applicationForms, other.applicationForms) && Objects.equals(availableLanguageIds, other.availableLanguageIds)
				&& Objects.equals(availableQuestionScenarioIds, other.availableQuestionScenarioIds) && Objects.equals(defaultLanguageId, other.defaultLanguageId)
				&& Objects.equals(defaultQuestionScenarioId, other.defaultQuestionScenarioId) && Objects.equals(flexRuleIds, other.flexRuleIds)
				&& Objects.equals(insuredCovers, other.insuredCovers) && Objects.equals(productAttributes, other.productAttributes) && Objects.equals(riders, other.riders);
	}

	@Override
	public Map<String, TranslationDescriptor> getTranslations() {
		return this.availableTranslations;
	}

	@Override
	public String getDefaultTranslation() {
		// The product name is the fallback text when no language-specific translation applies.
		return this.getName();
	}
}
