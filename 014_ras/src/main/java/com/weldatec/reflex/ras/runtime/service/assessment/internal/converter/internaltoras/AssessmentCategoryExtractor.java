/*
 * Turns the internal categories referenced by assessment factors into API categories and collects
 * them into a dataset without duplicates, keeping the order in which they are first met.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras;

import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset.AssessmentCategoryDataset;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset.Dataset;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.springframework.stereotype.Component;

@Component
public class AssessmentCategoryExtractor {

	/**
	 * Extracts all referenced {@link AssessmentCategory}s in {@code factors} into an {@link AssessmentCategoryDataset}.
	 * 
	 * @param factors
	 *            containing categories
	 * @return dataset containing only unique categories
	 */
	public Dataset<AssessmentCategory> extract(Collection<AssessmentFactor> factors) {

		// LinkedHashSet keeps first-seen order and drops later categories that are equal under
		// AssessmentCategory's equals and hashCode.
		LinkedHashSet<AssessmentCategory> distinctCategories = new LinkedHashSet<AssessmentCategory>();

		for (AssessmentFactor assessmentFactor : factors) {
			com.weldatec.reflex.ras.internalapi.assessment.AssessmentCategory assessmentCategory = assessmentFactor
					.getAssessmentCategory();
			// Factors without a category contribute nothing, so an empty or all-uncategorised
			// input yields an empty dataset.
			if (assessmentCategory == null) {
				continue;
			}
			String categoryId = assessmentCategory.getName();
			// The internal category name becomes the API id.
			distinctCategories.add(new AssessmentCategory(categoryId, assessmentCategory.getLabel()));
		}

		return new AssessmentCategoryDataset(distinctCategories);
	}

}
