/*
 * Converts internal assessment factors into API factors. Categories are not created here: each
 * factor's category is looked up by name in the category dataset the caller passes in, so factors
 * point at the objects held in that dataset. Every tag of a factor is converted through the
 * injected TagConverter with the caller's conversion context. The result is wrapped in an
 * AssessmentFactorDataset that keeps input order.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras;

import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.core.service.assessment.converter.TagConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset.AssessmentFactorDataset;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset.Dataset;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssessmentFactorExtractor {

	private final TagConverter tagConverter;

	@Autowired
	public AssessmentFactorExtractor(TagConverter tagConverter) {
		// Constructor injection fails fast with NullPointerException if no TagConverter is
		// supplied.
		this.tagConverter = Objects.requireNonNull(tagConverter, "TagConverter is required, must not be null");
	}

	public TagConverter getTagConverter() {
		return tagConverter;
	}

	/**
	 * Extracts assessment factors into {@link AssessmentFactorDataset}.
	 * 
	 * @param toBeConverted
	 *            to be converted
	 * @param assessmentCategoryDataset
	 *            dataset with ones used for assessment factors
	 * @param conversionContext
	 *            context used to convert the tags of the factors
	 * @return dataset containing factors
	 */
	public Dataset<AssessmentFactor> extract(Collection<com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> toBeConverted,
			Dataset<AssessmentCategory> assessmentCategoryDataset, InternalToRasConversionContext conversionContext) {

		LinkedHashSet<AssessmentFactor> assessmentFactors = new LinkedHashSet<AssessmentFactor>();

		for (com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor assessmentFactor : toBeConverted) {
			String assessmentFactorId = assessmentFactor.getName();
			AssessmentCategory assessmentCategory;
			if (assessmentFactor.getAssessmentCategory() != null) {
				String assessmentCategoryId = assessmentFactor.getAssessmentCategory().getName();
				// The category is resolved by the internal category name, the same key
				// AssessmentCategoryExtractor used as the API id.
				assessmentCategory = assessmentCategoryDataset.findById(assessmentCategoryId);
			} else {
				// An uncategorised factor is built with a null category.
				assessmentCategory = null;
			}
			AssessmentFactor newFactor = new AssessmentFactor(assessmentFactorId, assessmentFactor.getLabel(),
					assessmentCategory);
			// Tags are appended in the order getTags yields them, each converted with the same
			// conversion context.
			assessmentFactor.getTags()
					.forEach(tag -> newFactor.addTag(getTagConverter().convert(tag, conversionContext)));

			// Input order is preserved; a factor equal to one already added is not added again.
			assessmentFactors.add(newFactor);
		}

		return new AssessmentFactorDataset(assessmentFactors);
	}

}
