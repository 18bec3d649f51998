/*
 * Builds assessment factors from the knowledge base descriptors and caches them by name, so each
 * factor is built once per repository. A factor gets a category, its tags converted for the
 * locale, and a label that comes from the caller or is translated into the language. Later calls
 * return the cached factor unchanged, even when they pass a different label.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentCategoryDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.TagMapper;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentCategoryImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentFactorImpl;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.HashMap;
import java.util.Locale;

class FactorRepository {

	private final KnowledgeBaseDescriptor kbDescriptor;
	private final HashMap<String, AssessmentFactor> factors = new HashMap<>();
	private final String language;
	private final Locale locale;

	FactorRepository(KnowledgeBaseDescriptor kbDescriptor, String language, Locale locale) {
		this.kbDescriptor = kbDescriptor;
		this.language = language;
		this.locale = locale;
	}

	public AssessmentFactor retrieveFactorByName(final String name) {
		return retrieveFactorByName(name, null);
	}

	public AssessmentFactor retrieveFactorByName(final String name, final String defaultLabel) {
		// This check runs before the cache lookup, so a name the knowledge base lacks throws
		// IllegalArgumentException every time.
		Preconditions.checkArgument(kbDescriptor.hasAssessmentFactor(name));
		if (!factors.containsKey(name)) {
			final AssessmentFactorDescriptor factorDescriptor = kbDescriptor.getAssessmentFactor(name);
			final AssessmentFactor factor = new AssessmentFactorImpl(factorDescriptor.getName(),
					mapToAssessmentCategory(factorDescriptor));
			for (Tag tag : new TagMapper(locale).convertTags(factorDescriptor.getTags())) {
				factor.assignTag(tag);
			}
			// A null or empty default label falls back to the translation of the descriptor; the
			// one-argument overload always takes this path.
			if (Strings.isNullOrEmpty(defaultLabel))
				factor.setLabel(TranslationService.translate(language, factorDescriptor));
			else
				factor.setLabel(defaultLabel);
			factor.setAnnotated(true);
			// The factor is stored under the descriptor's name but read back under the requested
			// name, so the get below relies on the two being equal.
			factors.put(factor.getName(), factor);
		}
		return factors.get(name);
	}

	/**
	 * Builds a new category object for each factor, labelled by translation into the repository
	 * language; categories are not cached.
	 */
	private AssessmentCategoryImpl mapToAssessmentCategory(final AssessmentFactorDescriptor factorDescriptor) {
		final AssessmentCategoryDescriptor assessmentCategory = factorDescriptor.getAssessmentCategory();
		final AssessmentCategoryImpl category = new AssessmentCategoryImpl(assessmentCategory.getName());
		category.setLabel(TranslationService.translate(language, assessmentCategory));
		return category;
	}
}
