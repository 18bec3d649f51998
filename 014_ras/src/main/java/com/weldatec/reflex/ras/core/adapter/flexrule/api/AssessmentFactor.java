package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.DEPRECATED;
import static org.apiguardian.api.API.Status.INTERNAL;
import static org.apiguardian.api.API.Status.MAINTAINED;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;

import java.util.Set;

import org.apiguardian.api.API;

/**
 * Assessment factor as seen from flexrules: category, variables, tags and a label.
 */
@API(status = MAINTAINED)
public interface AssessmentFactor {
	@API(status = MAINTAINED)
	AssessmentCategory getAssessmentCategory();

	@API(status = MAINTAINED)
	void addVariable(Variable<?> variable);

	/**
	 * A set, so adding an equal variable twice keeps only one.
	 */
	@API(status = MAINTAINED)
	Set<Variable<?>> getVariables();

	/**
	 * Deprecated for removal; new flexrules should not rely on the annotated flag.
	 */
	@API(status = DEPRECATED)
	@Deprecated(forRemoval = true, since = "16.0.0")
	boolean isAnnotated();

	@API(status = DEPRECATED)
	@Deprecated(forRemoval = true, since = "16.0.0")
	void setAnnotated(boolean annotated);

	@API(status = MAINTAINED)
	Set<Tag> getTags();

	/**
	 * Returns this factor, so several tag assignments can be chained.
	 */
	@API(status = MAINTAINED)
	AssessmentFactor assignTag(Tag tag);

	@API(status = MAINTAINED)
	String getLabel();

	/**
	 * Sets the label (text) of the assessment factor.
	 *
	 * @param label the label for the assessment factor.
	 */
	@API(status = MAINTAINED)
	void setLabel(String label);

	/**
	 * Provides the name of the assessment factor.
	 *
	 * @return the assessment factor's name
	 */
	@API(status = MAINTAINED)
	String getName();

	/**
	 * Instantiates a tag from a given {@link TagFact}. This tag can afterwards be added to this assessment factor using {@link #assignTag(Tag)}.
	 *
	 * @param tagFact containing the functionally relevant data of the tag to be instantiated.
	 */
	@API(status = INTERNAL)
	void instantiateTag(TagFact tagFact);

}
