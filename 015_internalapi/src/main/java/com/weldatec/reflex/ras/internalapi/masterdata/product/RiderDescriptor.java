package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.QuestionScenarioDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A product sold as rider of another product; a rider that is not mandatory is optional.
 */
public class RiderDescriptor extends InsuranceProductDescriptor {

	private static final long serialVersionUID = 1L;
	private final boolean mandatory;

	public RiderDescriptor(String riderName, boolean mandatory, Set<InsuranceCoverDescriptor> insuredCovers, Set<RiderDescriptor> riders, Set<ProductAttributeDescriptor> productAttributes,
			Set<QuestionScenarioDescriptor> availableQuestionScenarios, QuestionScenarioDescriptor defaultQuestionScenario,
			Set<LanguageDescriptor> availableLanguages, LanguageDescriptor defaultLanguage, List<String> flexRuleIds, List<ApplicationFormDescriptor> applicationForms,
			Map<String, TranslationDescriptor> availableTranslations) {
		super(riderName, insuredCovers, riders, productAttributes, availableQuestionScenarios, defaultQuestionScenario, availableLanguages, defaultLanguage,
				flexRuleIds, applicationForms, availableTranslations);
		this.mandatory = mandatory;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isOptional() {
		return !mandatory;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), mandatory);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RiderDescriptor other = (RiderDescriptor) obj;
		return super.equals(obj) && mandatory == other.mandatory;
	}
}
