/*
 * Holds the result of an assessment factor rule for one assessment factor and one type of risk
 * covered, and follows a fixed lifecycle. The constructor calls reset, which leaves the result
 * VALID, with no result type, no attributes and not instantiated. instantiate then sets the result
 * type once, after which withAttribute may add attributes keyed by name. reset returns everything
 * to the starting state so instantiate can run again, while invalidate changes only the status.
 * Tag values are read from the assessment factor's tags, and the parent results are always an
 * empty set.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TypeOfRiskCovered;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.ProxyLinkedHashMap;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssessmentFactorRuleCoverResultImpl implements AssessmentFactorRuleCoverResult {
	private static final Logger LOGGER = LoggerFactory.getLogger(AssessmentFactorRuleCoverResultImpl.class);
	private static final String DUPLICATE_RESULT_ATTRIBUTE_NAMES = "Found duplicated attribute. Attribute with name %s does already exist.";
	private static final String ALREADY_INSTANTIATED = "AssessmentFactorRuleCoverResult for AssessmentFactor '%s' and TypeOfRiskCovered '%s' is already instantiated. AssessmentFactorRuleCoverResult can be instantiated only once.";
	private static final String NOT_INSTANTIATED = "AssessmentFactorRuleCoverResult for AssessmentFactor '%s' and TypeOfRiskCovered '%s' must be instantiated in order to execute method '%s'.";
	private final AssessmentFactor assessmentFactor;
	private final TypeOfRiskCovered typeOfRiskCovered;
	private Status status;
	private String resultType;
	/**
	 * Attributes keyed by their name; withAttribute refuses a second attribute whose name is
	 * already present.
	 */
	private final Map<String, ResultAttribute<?>> resultAttributes;
	/**
	 * Set by instantiate and cleared by reset; withAttribute throws IllegalStateException while
	 * this is false.
	 */
	private boolean instantiated;
	
	public AssessmentFactorRuleCoverResultImpl(AssessmentFactor assessmentFactor, TypeOfRiskCovered typeOfRiskCovered) {
		this.assessmentFactor = assessmentFactor;
		this.typeOfRiskCovered = typeOfRiskCovered;
		// The map has to exist before reset runs, because reset clears it.
		resultAttributes = new ProxyLinkedHashMap<>();
		reset();
	}

	@Override
	public AssessmentFactor getAssessmentFactor() {
		return assessmentFactor;
	}

	@Override
	public String [] getAssessmentFactorNames() {
		// Returns an empty array rather than null when there is no factor, and otherwise exactly
		// one name.
		if (assessmentFactor == null) {
			return new String[0];
		} else {
			return new String[] {assessmentFactor.getName()};	
		}
	}

	@Override
	public TypeOfRiskCovered getTypeOfRiskCovered() {
		return typeOfRiskCovered;
	}

	@Override
	public String getTypeOfRiskCoveredName() {
		if (typeOfRiskCovered == null) {
			return null;
		} else {
			return typeOfRiskCovered.getName();
		}
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public String getResultType() {
		return resultType;
	}

	@Override
	public Collection<ResultAttribute<?>> getResultAttributes() {
		return resultAttributes.values();
	}

	@Override
	public boolean isInstantiated() {
		return instantiated;
	}

	@Override
	public AssessmentFactorRuleCoverResult instantiate(String resultType) {
		// A second call without a reset in between throws, so the first result type cannot be
		// replaced.
		if (instantiated) {
			throw new IllegalStateException(String.format(
					ALREADY_INSTANTIATED, 
					assessmentFactor.getName(), 
					getTypeOfRiskCoveredName()));
		}
		
		this.resultType = resultType;
		instantiated = true;

		return this;
	}

	@Override
	public void invalidate() {
		// Only reset brings the status back to VALID.
		status = Status.INVALID;
	}

	@Override
	public ResultAttribute<?> createResultAttribute(String name, Object value) {
		// Delegates to ResultAttributeFactory with this object as the parent result.
		return ResultAttributeFactory.createResultAttribute(this, name, value);
	}

	@Override
	public AssessmentFactorRuleCoverResult withAttribute(ResultAttribute<?> resultAttribute) {
		if (!instantiated) {
			throw new IllegalStateException(String.format(
					NOT_INSTANTIATED, 
					assessmentFactor.getName(), 
					getTypeOfRiskCoveredName(),
					"withAttribute"));
		}
		
		// A duplicate name is logged as an error and then rejected, leaving the existing attribute
		// in place.
		if (resultAttributes.containsKey(resultAttribute.getName())) {
			String message = String.format(DUPLICATE_RESULT_ATTRIBUTE_NAMES, resultAttribute.getName());
			LOGGER.error(message);
			throw new IllegalStateException(message);
		} 
		
		resultAttributes.put(resultAttribute.getName(), resultAttribute);
		
		return this;
	}

	@Override
	public boolean isGeneratedByFlexRule() {
		return false;
	}

	@Override
	public String getAssessmentCategory() {
		return assessmentFactor.getAssessmentCategory().getName();
	}
	
	@Override
	public String[] getTags() {
		
		final Set<Tag> tags = assessmentFactor.getTags();
		// The array has one slot per tag, filled in the iteration order of the tag set.
		final String[] result = new String[tags.size()];
		
		int i = 0;
		for (final Tag tag: tags) {
			result[i] = tag.getName();
			i++;
		}
		
		return result;
		
	}
	
	
	@Override
	public BigDecimal getNumericValueOfTag(final String tagId) {
		
		// A missing tag yields null; a tag whose value is not a BigDecimal throws instead.
		final Optional<BigDecimal> optionalTag = getValueOfTag(tagId, BigDecimal.class);
		return optionalTag.orElse(null);
		
	}

	
	@Override
	public String getStringValueOfTag(final String tagId) {
		
		final Optional<String> optionalTag = getValueOfTag(tagId, String.class);
		return optionalTag.orElse(null);
		
	}
	
	
	/**
	 * Finds the single tag whose name equals tagId and which carries a value, and returns that
	 * value cast to type. For example, a tag named x holding the BigDecimal 5 gives 5 when asked
	 * for BigDecimal and throws IllegalStateException when asked for String. A tag named x without
	 * a value is ignored, which gives an empty Optional.
	 */
	private <V> Optional<V> getValueOfTag(final String tagId, final Class<V> type) {
		
		if( tagId == null ) {
			throw new IllegalArgumentException("tag id must not be null, when asking for the value of a tag.");
		}

		final Set<Tag> tagSet = assessmentFactor.getTags();
		if(tagSet == null) {
			return Optional.empty();
		}
		
		final List<Tag> candidateTags = tagSet
				.stream()
				.filter(t -> t.getName().equals(tagId))
				.filter(t -> t.getValue().isPresent())
				.collect(Collectors.toList());
		
		if( candidateTags.isEmpty() ) {
			return Optional.empty();
		} 

		// Two valued tags with the same name are an error; the method does not pick one of them.
		if( candidateTags.size() > 1 ) {
			throw new IllegalStateException("Multiple tags for the same id found. The id used was: " + tagId);
		}
		
		final Tag tag = candidateTags.get(0);
		final Object tagValue = tag.getValue().get();
		if( type.isInstance(tagValue)) {
			return Optional.of(type.cast(tagValue));
		} else {
			throw new IllegalStateException("Tag value found for id '" + tagId + "' is of wrong type. Expected type was: " + type.getSimpleName() + ", found type was: " + tagValue.getClass().getSimpleName());
		}
		
	}

	
	@Override
	public ResultAttribute<?> getAttributeWithName(String name) {
		return resultAttributes.get(name);
	}

	@Override
	public Collection<Result> getParentResults() {
		// A new empty set on each call, since this result has no parents.
		return new HashSet<>();
	}

	@Override
	public void reset() {
		// Returns to the state the constructor leaves: VALID, no result type, no attributes, not
		// instantiated.
		status = Status.VALID;
		resultType = null;
		resultAttributes.clear();
		instantiated = false;
	}
}
