/*
 * Gives rules access to the knowledge base masterdata. It provides the group name of an assessment
 * factor within a cover, the assessment categories associated with a result, and the knowledge
 * base descriptor.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.DEPRECATED;
import static org.apiguardian.api.API.Status.INTERNAL;
import static org.apiguardian.api.API.Status.MAINTAINED;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;

import org.apiguardian.api.API;

/**
 * Interface implemented by MasterdataProviderImpl.
 * The MasterdataProviderImpl is added to the flexrule scope as "masterdataProvider"
 * Use this class to access the masterdata (hierarchy) of a KnowledgeBase.
 *
 */
@API(status = MAINTAINED, since = "15.0.0")
public interface MasterdataProvider {
	/**
	 * Rules reach the implementation by this string. Renaming it means rules using the old name no
	 * longer find it.
	 */
	String NAME_IN_FLEXRULE_SCOPE = "masterdataProvider";

	@API(status = MAINTAINED, since = "15.0.0")
	String getAssessmentFactorGroupName(String assessmentFactor, InsuranceCover cover);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	String[] getAssessmentFactorGroupNames(Result result, InsuranceCover cover);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	String[] getAssessmentFactorGroupNames(Result result, InsuranceCover cover, String categoryID);

	@Deprecated(forRemoval = true, since = "15.0.0")
	@API(status = DEPRECATED, since = "15.0.0")
	public String getCategoryFromFactorName(String assessmentFactor);

	/**
	 * Category lookups for a result, by name string: either the full list of associated category
	 * names or a test for one given name.
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	public String[] getAssociatedAssessmentCategories(Result result);

	@API(status = MAINTAINED, since = "15.0.0")
	public boolean hasAssociatedCategory(Result result, String categoryName);

	/**
	 * Internal access to the descriptor of the knowledge base whose masterdata is served.
	 */
	@API(status = INTERNAL, since = "15.0.0")
	KnowledgeBaseDescriptor getDescriptor();
}
