/*
 * A result produced by a flex rule, built by one of three constructors and then filled through
 * chained with... calls that return the same object. The constructors either start empty with a
 * result type, copy the result type, category and attributes of one existing result, or merge an
 * array of results, taking their common category and result type and the sorted union of their
 * assessment factor names. The typed with...Attribute methods build an attribute with this object
 * as parent. The number, date and boolean ones first look up the attribute's data type in the
 * knowledge base descriptor to get a formatter or a translation for the language. All of them end
 * in withAttribute, which refuses null and duplicate names.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.ProxyLinkedHashMap;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatterImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatterImpl;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FlexRuleResultImpl implements FlexRuleResult {
	/**
	 * Attributes by name; a name is mapped to null when copyAttributes meets it twice.
	 */
	private final Map<String, ResultAttribute<?>> attributes;
	private final KnowledgeBaseDescriptor knowledgeBaseDescriptor;
	private final Language language;
	private String resultType;
	/**
	 * Stays null until withParents or setParentResults is called.
	 */
	private Collection<Result> parentResults;
	/**
	 * Sorted and free of duplicates as a TreeSet; null until the array constructor or
	 * withAssessmentFactors sets it.
	 */
	private Set<String> associatedAssessmentFactors;
	private String assessmentCategory;
	private String typeOfRiskCovered;
	private final KnowledgeBaseFormatProvider formatProvider;

	/**
	 * Neither category nor assessment factors are set here, so getAssessmentCategory and
	 * getAssessmentFactorNames return null until they are set.
	 */
	public FlexRuleResultImpl(final String resultType, final String typeOfRiskCovered, final KnowledgeBaseDescriptor knowledgeBaseDescriptor, final Language language) {
		this.resultType=resultType;
		this.attributes = new ProxyLinkedHashMap<>();
		this.typeOfRiskCovered = typeOfRiskCovered;
		this.knowledgeBaseDescriptor = knowledgeBaseDescriptor;
		this.language = language;
		this.formatProvider = new KnowledgeBaseFormatProvider(knowledgeBaseDescriptor);

	}
	
	/**
	 * Takes the result type and category from the given result and copies all of its attributes,
	 * but not its assessment factor names.
	 */
	public FlexRuleResultImpl(final Result result, final String typeOfRiskCovered, final KnowledgeBaseDescriptor knowledgeBaseDescriptor, final Language language) {
		this.resultType = result.getResultType();
		this.assessmentCategory = result.getAssessmentCategory();
		this.typeOfRiskCovered = typeOfRiskCovered;
		this.attributes = new ProxyLinkedHashMap<>();
		copyAttributes(result);
		this.knowledgeBaseDescriptor = knowledgeBaseDescriptor;
		this.language = language;
		this.formatProvider = new KnowledgeBaseFormatProvider(knowledgeBaseDescriptor);
	}
	
	/**
	 * Merges several results: attributes are copied only from a lone result, while category,
	 * result type and assessment factor names are derived from all of them. For example, two
	 * results of type T, both in category A, with factors [b] and [a, b], give type T, category A,
	 * factors [a, b] and no attributes.
	 */
	public FlexRuleResultImpl(final Result []results, final String typeOfRiskCovered, final List<String> excludedAttributeNames, final KnowledgeBaseDescriptor knowledgeBaseDescriptor, final Language language) {
		this.knowledgeBaseDescriptor = knowledgeBaseDescriptor;
		this.language = language;
		if(results == null || results.length == 0) {
			throw new IllegalArgumentException("Array results must not be null or empty.");
		}
		this.attributes = new ProxyLinkedHashMap<>();
		// attributes are only copied when there is exactly one result
		if(results.length == 1) {
			copyAttributes(results[0], excludedAttributeNames);
		}
		setCategory(results);
		setResultType(results);
		setAssessmentFactors(results);
		this.typeOfRiskCovered = typeOfRiskCovered;
		this.formatProvider = new KnowledgeBaseFormatProvider(knowledgeBaseDescriptor);
	}
	
	private void copyAttributes(final Result result) {
		copyAttributes(result, Collections.emptyList());
	}

	/**
	 * Copies each attribute whose name is not in excludedAttributes. The first occurrence of a
	 * name is stored as a copy, and any later attribute with that name replaces the entry with
	 * null. For example, names a, b, a end with a mapped to null and b mapped to its copy.
	 */
	private void copyAttributes(final Result result, final List<String> excludedAttributes) {
		final Set<String> duplicatedIds = new HashSet<>();
		
		for(ResultAttribute<?> attr : result.getResultAttributes()) {
			if(!excludedAttributes.contains(attr.getName())) {
				if(duplicatedIds.contains(attr.getName())) {
					// attributes with same name are not allowed
					attributes.put(attr.getName(), null);
				} else {			
					duplicatedIds.add(attr.getName());
					attributes.put(attr.getName(), attr.createCopy());
				}
			}
		}
	}
	
	/**
	 * Keeps the category only when every adjacent pair agrees and none before the last is null;
	 * otherwise it stays null. For example, categories A, A give A, while A, A, B or null, A give
	 * null. A single result passes its own category through unchanged.
	 */
	private void setCategory(final Result []results) {
		for(int i = 0; i < results.length - 1; i++) {
			if(results[i].getAssessmentCategory() == null) {
				return;
			} 
			if(!results[i].getAssessmentCategory().equals(results[i+1].getAssessmentCategory())) {
				return;
			}
		}
		assessmentCategory = results[0].getAssessmentCategory();
	}
		
	private void setAssessmentFactors(final Result []results) {
		final Set<String> assessmentFactors = new TreeSet<>();
		for(Result res : results) {
			// Results without factor names are skipped instead of failing.
			if(res.getAssessmentFactorNames() == null) {
				continue;
			}
			assessmentFactors.addAll(Arrays.asList(res.getAssessmentFactorNames()));
		}
		associatedAssessmentFactors = assessmentFactors;
	}


	@Override
	public String getResultType() {
		return resultType;
	}

	private void setResultType(final Result []results) {
		// Unlike the category, differing result types are rejected with an exception rather than
		// left unset.
		for(int i = 0; i < results.length - 1; i++) {
			if(!results[i].getResultType().equals(results[i+1].getResultType())) {
				throw new IllegalArgumentException("Array results contains results with different ResultTypes.");
			}
		}
		resultType = results[0].getResultType();
	}

	@Override
	public boolean isGeneratedByFlexRule() {
		return true;
	}


	@Override
	public String getAssessmentCategory() {
		return assessmentCategory;
	}


	/**
	 * Flex rule results carry no tags, so both tag lookups always return null.
	 */
	@Override
	public BigDecimal getNumericValueOfTag(final String tagId) {
		
		return null;
		
	}


	@Override
	public String getStringValueOfTag(final String tagId) {
		
		return null;
		
	}


	@Override
	public Collection<ResultAttribute<?>> getResultAttributes() {
		return attributes.values();
	}

	@Override
	public ResultAttribute<?> getAttributeWithName(String name) {
		return attributes.get(name);
	}

	@Override
	public FlexRuleResult withAttribute(ResultAttribute <?> resultAttribute) {	
		if(resultAttribute == null) {
			throw new IllegalArgumentException("ResultAttribute must not be null.");
		}
		// Rejects a name that is already mapped to an attribute; all the with...Attribute helpers
		// end here, so they share this check.
		if(getAttributeWithName(resultAttribute.getName()) != null) {
			throw new IllegalArgumentException("ResultAttribute with same name does already exist.");
		}
		attributes.put(resultAttribute.getName(), resultAttribute);
		return this;
	}

	@Override
	public FlexRuleResult withParents(Result[] parents) {
		// A null array leaves an empty set rather than null, and the HashSet drops parents that
		// are equal.
		if(parents == null) {
			parentResults = new HashSet<>();
		}else {
			parentResults = new HashSet<>(Arrays.asList(parents));
		}
		return this;
	}

	@Override
	public Collection<Result> getParentResults() {
		return parentResults;
	}
	
	@Override
	public void setParentResults(Collection<Result> parents) {
		parentResults = parents;
	}

	@Override
	public FlexRuleResult withNumericAttribute(String attributeName, BigDecimal attributeValue) {
		// The formatter is built before withAttribute checks for a duplicate name, so an attribute
		// whose data type is not a number fails here with ClassCastException first.
		final NumberValueFormatter numberValueFormatter = getNumberFormatterForAttribute(attributeName);

		final ResultAttribute<?> resultAttribute = new NumberResultAttributeImpl(this, attributeName, attributeValue,	numberValueFormatter);
		
		return withAttribute(resultAttribute);
	}
	
	private NumberValueFormatter getNumberFormatterForAttribute(final String attributeName) {
		// The cast relies on the knowledge base declaring this attribute as a number; its rounding
		// mode and display precision become the formatter's configuration.
		final NumberDataTypeDescriptor numberDataTypeDescriptor = (NumberDataTypeDescriptor) knowledgeBaseDescriptor.getResultAttribute(attributeName).getDataType();

		final NumberValueFormatter.FormatConfiguration formatConfiguration = new NumberValueFormatter.FormatConfiguration(
				numberDataTypeDescriptor.getRoundingMode(),
				numberDataTypeDescriptor.getDisplayPrecision());
		
		return new NumberValueFormatterImpl(formatConfiguration, language, formatProvider);
	}

	@Override
	public FlexRuleResult withBooleanAttribute(final String attributeName, final Boolean attributeValue) {
		final BooleanDataTypeDescriptor descriptor = (BooleanDataTypeDescriptor) knowledgeBaseDescriptor.getResultAttribute(attributeName).getDataType();
		// The translation is chosen for the string form of the language; a null attributeValue is
		// unboxed by the condition and throws NullPointerException.
		final ResultAttribute<?> resultAttribute = new BooleanResultAttributeImpl(this, attributeName, attributeValue, attributeValue
					? descriptor.getTranslationTrue(language.toString())
					: descriptor.getTranslationFalse(language.toString()));
		
		return withAttribute(resultAttribute);
	}

	@Override
	public AssessmentFactor getAssessmentFactor() {
		return null;
	}

	/**
	 * String and textual attributes need no descriptor lookup, so any name is accepted as long as
	 * it is not yet present.
	 */
	@Override
	public FlexRuleResult withStringAttribute(final String attributeName, final String attributeValue) {
		final ResultAttribute<?> resultAttribute = new StringResultAttributeImpl(this, attributeName, attributeValue);
		
		return withAttribute(resultAttribute);
	}
	
	@Override
	public FlexRuleResult withTextualAttribute(final String attributeName, final String attributeValue) {
		final ResultAttribute<?> resultAttribute = new KeyResultAttributeImpl(this, attributeName, attributeValue);
		
		return withAttribute(resultAttribute);
	}

	@Override
	public FlexRuleResult withCategory(String categoryName) {
		// Setting the same category again is allowed and only a different one throws. For example,
		// withCategory(A) twice keeps A, while A followed by B throws IllegalStateException.
		if(assessmentCategory == null || assessmentCategory.equals(categoryName)) {
			assessmentCategory = categoryName;			
		} else {
			throw new IllegalStateException("Category was already set.");
		}
		return this;
	}

	@Override
	public FlexRuleResult forTypeOfRiskCovered(final String typeOfRiskCovered) {
		// Same rule as for the category: null or an equal name may be set, and anything else
		// throws, including null once a name is set.
		if(this.typeOfRiskCovered == null || this.typeOfRiskCovered.equals(typeOfRiskCovered)) {
			this.typeOfRiskCovered = typeOfRiskCovered;			
		} else {
			throw new IllegalStateException("Type of risk covered was already set.");
		}
		return this;
	}

	@Override
	public String getTypeOfRiskCoveredName() {
		return typeOfRiskCovered;
	}

	@Override
	public String[] getAssessmentFactorNames() {
		// Returns null when no factors were set, not an empty array.
		if(associatedAssessmentFactors == null) 
			return null;
		return associatedAssessmentFactors.toArray(new String[0]);
	}

	@Override
	public FlexRuleResult withDateAttribute(String key, Date date) {
		DateValueFormatter dateValueFormatter = getDateValueFormatterForAttribute(key);
		final ResultAttribute<?> resultAttribute = new DateResultAttributeImpl(this, key, date,
				dateValueFormatter);
		return withAttribute(resultAttribute);
	}

	private DateValueFormatter getDateValueFormatterForAttribute(String attributeName) {
		final DateDataTypeDescriptor dateDataTypeDescriptor = (DateDataTypeDescriptor) knowledgeBaseDescriptor
				.getResultAttribute(attributeName).getDataType();

		// The descriptor's rounding mode and precision are mapped to DateRounding and
		// DatePrecision by constant name, so valueOf throws IllegalArgumentException if a name has
		// no matching constant.
		final DateValueFormatter.FormatConfiguration formatConfiguration = new DateValueFormatter.FormatConfiguration(
				DateRounding.valueOf(dateDataTypeDescriptor.getRoundingMode().toString()),
				DatePrecision.valueOf(dateDataTypeDescriptor.getPrecision().toString()));

		return new DateValueFormatterImpl(formatConfiguration, language, formatProvider);
	}

	@Override
	public FlexRuleResult withAssessmentFactors(String assessmentFactorNames[]) {
		if(assessmentFactorNames == null) {
			// A null array sets the factors to an empty set, replacing any that were merged in the
			// constructor.
			associatedAssessmentFactors = new TreeSet<>();
		}else {
			associatedAssessmentFactors = new TreeSet<>(Arrays.asList(assessmentFactorNames));
		}
		return this;
	}
}
