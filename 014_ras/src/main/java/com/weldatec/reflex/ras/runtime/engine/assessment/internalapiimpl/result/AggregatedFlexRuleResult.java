package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractSimpleDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultTypeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.ProxyLinkedHashMap;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatterImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatterImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AggregatedFlexRuleResult implements AggregatedResult {

    private final ResultTypeDescriptor resultTypeDescriptor;

    private final String resultType;

    private final Language language;
    
    private final KnowledgeBaseFormatProvider formatProvider;

    /**
     * Keyed by attribute name; adding an attribute whose name is already present replaces the
     * earlier one.
     */
    private final Map<String, ResultAttribute<?>> attributes = new ProxyLinkedHashMap<>();

    private final List<Result> basedOnResults = new ArrayList<>();
    
    /**
     * A sorted set, so factor names from several parent results are deduplicated and returned in
     * natural string order.
     */
    private final Set<String> assessmentFactorNames = new TreeSet<>();

    /**
     * Creates a new instance with the given result type descriptor, language and format provider.
     * 
     * @param resultTypeDescriptor
     *            the {@link ResultTypeDescriptor} describing the result type of the aggregated result
     * @param language
     *            the {@link Language} to be used for the result
     * @param formatProvider
     *            an instance of {@link KnowledgeBaseFormatProvider} for formatting result attribute values
     */
    public AggregatedFlexRuleResult(ResultTypeDescriptor resultTypeDescriptor, Language language, KnowledgeBaseFormatProvider formatProvider) {
        this.resultTypeDescriptor = Preconditions.checkNotNull(resultTypeDescriptor);
        this.resultType = resultTypeDescriptor.getName();
        this.language = Preconditions.checkNotNull(language);
        // The format provider is not checked for null here; it is only handed on to number and
        // date formatters.
        this.formatProvider = formatProvider;
    }

    @Override
    public Collection<Result> getParentResults() {
        // Returns a copy, so callers cannot change the parent list through it.
        return new ArrayList<Result>(basedOnResults);
    }

    @Override
    public String getResultType() {
        return resultType;
    }

    @Override
    public Collection<ResultAttribute<?>> getResultAttributes() {
        // A live view of the attribute map, not a copy.
        return attributes.values();
    }

    @Override
    public ResultAttribute<?> getAttributeWithName(String name) {
        return attributes.get(name);
    }

    @Override
    public boolean isGeneratedByFlexRule() {
        return true;
    }

    @Override
    public String[] getAssessmentFactorNames() {
        return assessmentFactorNames.toArray(new String[0]);
    }

    /**
     * The given {@link ResultAttribute} is added to the aggregated result under its own name. A {@code null} attribute is ignored.
     * 
     * @param resultAttribute
     *            the {@link ResultAttribute} to add
     * @return this result
     */
    @Override
    public AggregatedResult withAttribute(ResultAttribute<?> resultAttribute) {
        if (resultAttribute == null) {
            return this;
        }
        // Bypasses the descriptor checks the typed with-methods make; the attribute is stored as
        // given.
        attributes.put(resultAttribute.getName(), resultAttribute);
        return this;
    }

    /**
     * Adds an attribute with the given value to this result. The attribute name must be registered in the result type descriptor and of {@link BooleanDataTypeDescriptor}.
     * 
     * @param attributeName
     *            the name of the attribute
     * @param attributeValue
     *            the attribute value
     * @return this result
     * @throws IllegalArgumentException
     *             if attributeName or attributeValue is invalid, the attribute is not supported by the result type or of mismatching data type.
     */
    @Override
    public AggregatedResult withBooleanAttribute(String attributeName, Boolean attributeValue) {

        // CHECK STRING PARAM DATA FIRST
        ResultAttributeDescriptor attributeDescriptor = checkAttributeData(attributeName, attributeValue);

        // CHECK IF ATTRIBUTE IS OF MATCHING TYPE
        BooleanDataTypeDescriptor typeDescriptor = checkDataType(attributeDescriptor, BooleanDataTypeDescriptor.class);

        // CREATE ATTRIBUTE VALUE
        BooleanResultAttributeImpl attribute = new BooleanResultAttributeImpl(this, attributeName, attributeValue, attributeValue ? typeDescriptor
                .getTranslationTrue(language.toString()) : typeDescriptor.getTranslationFalse(language.toString()));

        // Runs after the attribute is built because the check is made on the attribute object
        // against the descriptor.
        checkAttributeConsistency(attribute, attributeDescriptor);

        return withAttribute(attribute);
    }

    /**
     * Adds an attribute with the given value to this result. The attribute name must be registered in the result type descriptor.
     * 
     * @param attributeName
     *            the name of the attribute
     * @param attributeValue
     *            the attribute value
     * @return this result
     * @throws IllegalArgumentException
     *             if attributeName or attributeValue is invalid, the attribute is not supported by the result type or of mismatching data type.
     */
    @Override
    public AggregatedResult withStringAttribute(String attributeName, String attributeValue) {
        // CHECK STRING PARAM DATA FIRST
        ResultAttributeDescriptor attributeDescriptor = checkAttributeData(attributeName, attributeValue);

        // CREATE ATTRIBUTE VALUE
        StringResultAttributeImpl attribute = new StringResultAttributeImpl(this, attributeName, attributeValue);

        checkAttributeConsistency(attribute, attributeDescriptor);

        return withAttribute(attribute);
    }

    /**
     * Adds an attribute with the given numeric value to this result. The numeric value is of class {@link BigDecimal} or another numeric value that can be parsed into a {@link BigDecimal} by its toString method.
     * The attribute name must be registered in the result type descriptor and of {@link NumberDataTypeDescriptor}.
     * 
     * @param attributeName
     *            the name of the attribute
     * @param attributeValue
     *            the attribute value
     * @return this result
     * @throws IllegalArgumentException
     *             if attributeName or attributeValue is invalid, the attribute is not supported by the result type or of mismatching data type.
     */
    @Override
    public AggregatedResult withNumericAttribute(String attributeName, Object attributeValue) {
        // CHECK NUMERIC PARAM DATA FIRST
        ResultAttributeDescriptor attributeDescriptor = checkAttributeData(attributeName, attributeValue);

        // CREATE ATTRIBUTE VALUE
        NumberResultAttributeImpl attribute;

        // Any other value goes through its string form, e.g. Integer 42 becomes BigDecimal "42"; a
        // value whose string form is not numeric is reported as IllegalArgumentException.
        if (attributeValue instanceof BigDecimal) {
            attribute = new NumberResultAttributeImpl(this, attributeName, (BigDecimal) attributeValue,
                    getNumberFormatterForAttribute(attributeDescriptor));
        } else {
            try {
                attribute = new NumberResultAttributeImpl(this, attributeName, new BigDecimal(attributeValue.toString()),
                        getNumberFormatterForAttribute(attributeDescriptor));
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Attribute '" + attributeName + "' could not be added to aggregated result: Value is not numeric: "
                        + attributeValue.toString());
            }
        }
        
        checkAttributeConsistency(attribute, attributeDescriptor);
        
        return withAttribute(attribute);
    }

    /**
     * Returns the {@link NumberValueFormatter} instance for the given attribute.
     * 
     * @param attributeDescriptor
     *            the {@link ResultAttributeDescriptor} representing the attribute
     * @return a {@link NumberValueFormatter}
     */
    private NumberValueFormatter getNumberFormatterForAttribute(ResultAttributeDescriptor attributeDescriptor) {

        // Throws IllegalArgumentException when the attribute's data type is not numeric, so the
        // type check happens while the formatter is built, before checkAttributeConsistency.
        NumberDataTypeDescriptor numberDataTypeDescriptor = checkDataType(attributeDescriptor, NumberDataTypeDescriptor.class);

        NumberValueFormatter.FormatConfiguration formatConfiguration = new NumberValueFormatter.FormatConfiguration(numberDataTypeDescriptor.getRoundingMode(),
                numberDataTypeDescriptor.getDisplayPrecision());
        return new NumberValueFormatterImpl(formatConfiguration, language, formatProvider);
    }

    /**
     * Adds an attribute with the given key value to this result. The attribute name must be registered in the result type descriptor.
     * 
     * @param attributeName
     *            the name of the attribute
     * @param attributeValue
     *            the attribute value
     * @return this result
     * @throws IllegalArgumentException
     *             if attributeName or attributeValue is invalid, the attribute is not supported by the result type or of mismatching data type.
     */
    @Override
    public AggregatedResult withTextualAttribute(String attributeName, String attributeValue) {
        // CHECK STRING PARAM DATA FIRST
        ResultAttributeDescriptor attributeDescriptor = checkAttributeData(attributeName, attributeValue);

        // CREATE ATTRIBUTE VALUE
        KeyResultAttributeImpl attribute = new KeyResultAttributeImpl(this, attributeName, attributeValue);
        
        checkAttributeConsistency(attribute, attributeDescriptor);

        return withAttribute(attribute);
    }

    /**
     * Adds an attribute with the given date value to this result. The attribute name must be registered in the result type descriptor and of {@link DateDataTypeDescriptor}.
     * 
     * @param attributeName
     *            the name of the attribute
     * @param attributeValue
     *            the attribute value
     * @return this result
     * @throws IllegalArgumentException
     *             if attributeName or attributeValue is invalid, the attribute is not supported by the result type or of mismatching data type.
     */
    @Override
    public AggregatedResult withDateAttribute(String attributeName, Date attributeValue) {
        // CHECK STRING PARAM DATA FIRST
        ResultAttributeDescriptor attributeDescriptor = checkAttributeData(attributeName, attributeValue);

        // CREATE ATTRIBUTE VALUE
        DateResultAttributeImpl attribute = new DateResultAttributeImpl(this, attributeName, attributeValue,
                getDateValueFormatterForAttribute(attributeDescriptor));
        
        checkAttributeConsistency(attribute, attributeDescriptor);

        return withAttribute(attribute);
    }

    /**
     * Returns the {@link DateValueFormatter} instance for the given attribute.
     * 
     * @param attribute
     *            the {@link ResultAttributeDescriptor} representing the attribute
     * @return a {@link DateValueFormatter}
     */
    private DateValueFormatter getDateValueFormatterForAttribute(ResultAttributeDescriptor attribute) {

        // GET DATA TYPE
        DateDataTypeDescriptor dateDataTypeDescriptor = checkDataType(attribute, DateDataTypeDescriptor.class);

        // CONFIGURE FORMATTER AND RETURN IT
        DateValueFormatter.FormatConfiguration formatConfiguration = new DateValueFormatter.FormatConfiguration(DateRounding.valueOf(dateDataTypeDescriptor.getRoundingMode().toString()),
                DatePrecision.valueOf(dateDataTypeDescriptor.getPrecision().toString()));
        return new DateValueFormatterImpl(formatConfiguration, language, formatProvider);
    }

    /**
     * Checks if the given attribute is of the expected data type. If it is, the data type specific descriptor is returned. If it isn't, an exception is thrown.
     * 
     * @param attribute
     *            the {@link ResultAttributeDescriptor} to check
     * @param expectedDataType
     *            the expected data type specific subclass of {@link AbstractSimpleDataTypeDescriptor}
     * @return the data type specific instance of {@link AbstractSimpleDataTypeDescriptor}
     */
    private <T extends AbstractSimpleDataTypeDescriptor> T checkDataType(ResultAttributeDescriptor attribute, Class<T> expectedDataType) {
        AbstractSimpleDataTypeDescriptor dataType = attribute.getDataType();
        // Checked by class, so a subclass of the expected descriptor type is accepted.
        if (!expectedDataType.isAssignableFrom(dataType.getClass())) {
            throw new IllegalArgumentException("Attribute '" + attribute.getName()
                    + "' could not be added to aggregated result: Attribute is not of type " + expectedDataType + ", but of type "
                    + dataType.getClass());
        }
        // Unchecked cast, which is safe in type terms only because of the isAssignableFrom check
        // above.
        return (T) dataType;
    }

    /**
     * Adds a list of {@link Result}s to the list of results that this result is based on.
     * 
     * @param resultObjects
     *            the array of {@link Result} objects to add
     * @return this result
     */
    @Override
    public AggregatedResult basedOnResults(Object[] resultObjects) {
        // A null or empty array adds nothing and is not an error.
        if (resultObjects == null || resultObjects.length == 0) {
            return this;
        }
        // Every entry is checked before any is added, so one non-Result entry throws and leaves
        // the parent list unchanged; null entries are skipped.
        List<Result> results = new ArrayList<Result>();
        for (Object result : resultObjects) {
            if (result == null) {
                continue;
            }
            if (!(result instanceof Result)) {
                throw new IllegalArgumentException("Result could not be registered for aggregated result: Illegal result type"
                        + result.getClass().getName() + ".");
            }
            results.add((Result) result);
        }
        for (Result result : results) {
            basedOnResult(result);
        }
        return this;
    }

    /**
     * Adds the {@link Result} to the list of results that this result is based on and collects its assessment factor names.
     * 
     * @param result
     *            the {@link Result} object to add.
     * @return this result
     */
    @Override
    public AggregatedResult basedOnResult(Result result) {
        if (result == null) {
            return this;
        }
        // The same result can be added more than once; only the factor names are deduplicated.
        basedOnResults.add(result);
        
        String[] resultAssessmentFactorNames = result.getAssessmentFactorNames();
        // A parent with null or no factor names is still recorded as a parent.
        if (resultAssessmentFactorNames != null && resultAssessmentFactorNames.length > 0) {
            assessmentFactorNames.addAll(Arrays.asList(resultAssessmentFactorNames));
        }
        return this;
    }

    /**
     * This method makes sure that the attribute data that is required to be checked for every attribute are checked. If these data - i.e., the attribute name and value - are valid, the attribute's {@link ResultAttributeDescriptor} instance will be
     * returned. If it isn't, an exception is thrown.
     * 
     * @param attributeName
     *            the name of the attribute
     * @param attributeValue
     *            the value of the attribute
     * @return the attribute's {@link ResultAttributeDescriptor} instance
     * @throws IllegalArgumentException
     *             if the name is empty, the value is missing or the attribute is not supported by the result type
     */
    private ResultAttributeDescriptor checkAttributeData(String attributeName, Object attributeValue) {
        // AttributeName must not be empty
        if (attributeName == null || attributeName.isEmpty()) {
            // Name and value are checked before the descriptor lookup, so these messages win over
            // "not supported" for a bad name or value.
            throw new IllegalArgumentException("Attribute could not be added to aggregated result: No attribute name specified.");
        }
        // AttributeValue must not be null
        if (attributeValue == null) {
            throw new IllegalArgumentException("Attribute '" + attributeName + "' could not be added to aggregated result: No attribute value specified.");
        }
        // AttributeName must be a registered name for this result type
        ResultAttributeDescriptor attributeDescriptor = resultTypeDescriptor.getPossibleResultAttribute(attributeName);
        // Only names the result type descriptor declares can be added.
        if (attributeDescriptor == null) {
            throw new IllegalArgumentException("Attribute '" + attributeName + "' could not be added to aggregated result: Attribute is not supported by result type '"
                    + resultType + "'.");
        }
        return attributeDescriptor;
    }
    
    /**
     * checks wether the attribute type is corresponding with the type demanded by the result type.
     * @param attribute the {@link ResultAttribute} to check
     * @param attributeDescriptor the {@link ResultAttributeDescriptor} that describes the result type
     */
    private void checkAttributeConsistency(ResultAttribute<?> attribute, ResultAttributeDescriptor attributeDescriptor) {
        // Data type must be compatible to attributeValue class
        if (!attribute.isOfDescriptorType(attributeDescriptor)) {
            String attributeName = attribute.getName();
            throw new IllegalArgumentException("Attribute '" + attributeName + "' could not be added to aggregated result: Mismatching data type (expected: "
                    + attributeDescriptor.getDataType() + ").");
        }
    }

    /**
     * Aggregated results have no assessment category, risk type, tags or assessment factor; these
     * getters always return null.
     */
    @Override
    public String getAssessmentCategory() {
        return null;
    }

    @Override
    public String getTypeOfRiskCoveredName() {
        return null;
    }

    @Override
    public BigDecimal getNumericValueOfTag(String tagId) {
        return null;
    }

    @Override
    public String getStringValueOfTag(String tagId) {
        return null;
    }

    @Override
    public AssessmentFactor getAssessmentFactor() {
        return null;
    }

}
