/*
 * Answers masterdata questions for flex rules: which assessment factor group a factor belongs to
 * under a cover's type of risk, which category a factor has, and which categories a result
 * touches. Each lookup fetches the descriptor from the knowledge base again through getDescriptor.
 * Names that the descriptor does not know are skipped or answered with null, and no error is
 * raised for them.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceCover;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.MasterdataProvider;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorGroupDescriptor;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import java.util.HashSet;
import java.util.Set;

public class MasterdataProviderImpl implements MasterdataProvider {
	private final KnowledgeBase knowledgeBase;
	
	public MasterdataProviderImpl(KnowledgeBase knowledgeBase) {
		this.knowledgeBase = knowledgeBase;
	}

	@Override
	public String getAssessmentFactorGroupName(String assessmentFactorName, InsuranceCover cover) {
		// The lookup uses the cover's type-of-risk name together with the factor name; when the
		// descriptor has no group for that pair, null is returned.
		AssessmentFactorGroupDescriptor group = getDescriptor().getAssessmentFactorGroupForFactorAndTORC(cover.getTypeOfRiskCovered().getName(), assessmentFactorName);
		return group == null ? null : group.getName();
	}

	@Override
	public String[] getAssessmentFactorGroupNames(Result result, InsuranceCover cover) {
		return getAssessmentFactorGroupNames(result, cover, null);
	}

	@Override
	public String[] getAssessmentFactorGroupNames(Result result, InsuranceCover cover, String categoryRestriction) {
		String[] factorNames = result.getAssessmentFactorNames();
		// A result without factor names gives an empty array, never null.
		if (factorNames == null) {
			return new String[0];
		}
		
		// The set removes duplicates: if factors F1 and F2 are both in group G, the result is just
		// G, and the array order is unspecified.
		Set<String> groupNames = new HashSet<>();
		for (String factorName : factorNames) {
			// if no restriction by category set or category matches, search for group
			if (categoryRestriction == null || categoryRestriction.equals(getCategoryFromFactorName(factorName))) {
				String name = getAssessmentFactorGroupName(factorName, cover);
				if (name != null) {
					groupNames.add(name);
				}
			}
		}
		
		return groupNames.toArray(new String[0]);
	}

	@Override
	public String getCategoryFromFactorName(String factorName) {
		AssessmentFactorDescriptor factor = getDescriptor().getAssessmentFactor(factorName);
		// A factor that is unknown or has no category gives null, which never equals a category
		// restriction.
		if (factor != null && factor.getAssessmentCategory() != null) {
			return factor.getAssessmentCategory().getName();
		} else {
			return null;
		}
	}

	@Override
	public String[] getAssociatedAssessmentCategories(Result result) {
		Set<String> accu = new HashSet<>();
		
		if (result.getAssessmentCategory() != null) {
			accu.add(result.getAssessmentCategory());
		}
		
		// The result's own category is added first and then each known factor's category;
		// duplicates collapse, so a result category Health with factor categories Health and
		// Lifestyle gives two names in no fixed order.
		String[] factorNames = result.getAssessmentFactorNames() != null ? result.getAssessmentFactorNames() : new String[0];
		for (String factorName : factorNames) {
			AssessmentFactorDescriptor factor = getDescriptor().getAssessmentFactor(factorName);
			if (factor != null && factor.getAssessmentCategory() != null) {
				accu.add(factor.getAssessmentCategory().getName());
			}
		}
		
		return accu.toArray(new String[0]);
	}

	@Override
	public boolean hasAssociatedCategory(Result result, String categoryName) {
		// True when categoryName is the result's own category or the category of one of its known
		// factors.
		return Lists.newArrayList(getAssociatedAssessmentCategories(result)).contains(categoryName);
	}

	@Override
	public KnowledgeBaseDescriptor getDescriptor() {
		return knowledgeBase.getMasterdata();
	}

}
