/*
 * Central contract for a risk profile. It holds the global context, the insurance products and an
 * optional product collection, the assessment factors and their variables, messages, labels and
 * structuring form groups. Variable factories come in pairs per type, create and addNext, and each
 * takes a name, an AssessmentVariableContext and type-specific settings such as decimal places and
 * rounding, date precision and rounding, option sets, element templates or struct fields. Product
 * attributes are variables bound to an InsuranceProduct. Results can be reset, and flex rules can
 * register the factors they inferred.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.LabelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.math.RoundingMode;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface RiskProfile {

	GlobalContext getGlobalContext();
	
	/**
	 * Returned as an Optional, so callers must handle a profile that has no product collection.
	 */
	Optional<InsuranceProductCollection> getInsuranceProductCollection();

	/**
	 * Builds the product collection from a language, the products and the collection-level flex
	 * rule ids.
	 */
	void setInsuranceProductCollection(String language, Collection<InsuranceProduct> products, List<String> flexRuleIds);

	Locale getLocale();

	List<InsuranceProduct> getInsuranceProducts();

	Map<String, InsuranceProduct> getInsuranceProductsIndexedByName();

	Set<AssessmentFactor> getAssessmentFactors();

	boolean hasAssessmentFactorWithName(String label);

	Set<Variable<?>> getVariables();

	/**
	 * Each array entry stands for one structure, represented as a map from String keys to values.
	 */
	Map<String, Object>[] getListOfStructuresGlobalAssessmentVariable(String name);

	/**
	 * The three-argument overload adds a parent name to narrow the lookup.
	 */
	Variable<?> getVariableOfAssessmentFactor(String factorName, String parentName, String variableName);

	Variable<?> getVariableOfAssessmentFactor(String factorName, String variableName);

	Variable<? extends Object> getGlobalVariable(String variableName);

	/**
	 * As with factor variables, the parent-name overload narrows the lookup to a named parent.
	 */
	Variable<? extends Object> getGlobalVariable(String parentName, String variableName);
	Variable<? extends Object> getProductVariable(InsuranceProduct product, String variableName);
	/**
	 * A container can be any FlexRuleContainingObject, that is a cover, a product or a product
	 * collection according to its ExecutionLevel.
	 */
	Variable<? extends Object> getProductVariable(FlexRuleContainingObject container, String variableName, String parentName);
	Variable<? extends Object> getProductVariable(FlexRuleContainingObject container, String variableName);

	List<Variable<?>> getNextAssessmentVariables();

	Set<Message> getMessages();

	/**
	 * A factor can be added by label or as an existing AssessmentFactor object; both overloads
	 * return an AssessmentFactor.
	 */
	AssessmentFactor addAssessmentFactor(String label);

	AssessmentFactor addAssessmentFactor(AssessmentFactor category);

	/**
	 * Deprecated overload without unit information; the overload below also takes a unit, a
	 * reference unit and the list of possible units.
	 */
	@Deprecated
	NumberVariable createNumberVariable(String variableName, AssessmentVariableContext context, int numberOfReferencePlaces, int numberOfInputPlaces, RoundingMode mode);

	NumberVariable createNumberVariable(String variableName, AssessmentVariableContext context, int numberOfReferencePlaces, int numberOfInputPlaces, RoundingMode mode, Unit unit, Unit referenceUnit, List<Unit> possibleUnits);

	/**
	 * Deprecated for the same reason as createNumberVariable above; the next overload adds the
	 * three unit arguments.
	 */
	@Deprecated
	NumberVariable addNextNumberVariable(String variableName, AssessmentVariableContext context, int numberOfReferencePlaces, int numberOfInputPlaces, RoundingMode mode);

	NumberVariable addNextNumberVariable(String variableName, AssessmentVariableContext context, int numberOfReferencePlaces, int numberOfInputPlaces, RoundingMode mode, Unit unit, Unit referenceUnit, List<Unit> possibleUnits);

	BooleanVariable createBooleanVariable(String variableName, AssessmentVariableContext context);

	BooleanVariable addNextBooleanVariable(String variableName, AssessmentVariableContext context);

	StringVariable createStringVariable(String variableName, AssessmentVariableContext context);

	StringVariable addNextStringVariable(String variableName, AssessmentVariableContext context);

	/**
	 * Date variables carry both a DatePrecision and a DateRounding setting.
	 */
	DateVariable createDateVariable(String variableName, AssessmentVariableContext context, DatePrecision precision, DateRounding rounding);

	DateVariable addNextDateVariable(String variableName, AssessmentVariableContext context, DatePrecision precision, DateRounding rounding);

	/**
	 * Selection variables take their allowed options as a set of strings.
	 */
	SingleSelectionVariable createSingleSelectionVariable(String variableName, AssessmentVariableContext context, Set<String> options);

	SingleSelectionVariable addNextSingleSelectionVariable(String variableName, AssessmentVariableContext context, Set<String> options);

	MultipleSelectionVariable createMultipleSelectionVariable(String variableName, AssessmentVariableContext context, Set<String> options);

	MultipleSelectionVariable addNextMultipleSelectionVariable(String variableName, AssessmentVariableContext context, Set<String> options);

	/**
	 * A list variable takes a template variable that describes each element, while a struct
	 * variable takes an array of field variables.
	 */
	ListVariable createListVariable(String variableName, AssessmentVariableContext context, Variable<?> elementTemplate);

	ListVariable addNextListVariable(String variableName, AssessmentVariableContext context, Variable<?> elementTemplate);

	StructVariable createStructVariable(String variableName, AssessmentVariableContext context, Variable<?>[] fields);

	StructVariable addNextStructVariable(String variableName, AssessmentVariableContext context, Variable<?>[] fields);

	AssessmentFactorSearchVariable createAssessmentFactorSearchVariable(String variableName, AssessmentVariableContext context);

	/**
	 * Unlike the create variant, the addNext factor search variable also takes a
	 * SearchAssessmentVariableQuery.
	 */
	AssessmentFactorSearchVariable addNextAssessmentFactorSearchVariable(String variableName, AssessmentVariableContext context, SearchAssessmentVariableQuery query);

	/**
	 * The parameter named error is the message type, subject is a string, and source is the
	 * Subject concerned, such as an InsuranceProduct, which implements Subject.
	 */
	void addMessage(Message.Type error, String subject, Subject source);

	boolean addNextVariables(Collection<Variable<?>> values);

	Map<String, Object>[] getListOfStructuresAssessmentFactorVariable(String factorName, String variableName);

	StructuringFormGroup addStructuringFormGroup(StructuringFormGroup group);

	List<StructuringFormGroup> getStructuringFormGroups();

	/**
	 * A label is built from a LabelDescriptor plus its translated text.
	 */
	Label addLabel(LabelDescriptor descriptor, String translation);

	List<Label> getLabels();

	/**
	 * The reset hands back the AssessmentFactorRuleCoverResult objects as a collection for the
	 * caller.
	 */
	Collection<AssessmentFactorRuleCoverResult> resetResults();

	void unsetVariable(Variable<?> variable);

	void addMessages(Collection<Message> messages);

	Collection<String> getInferredFactorsFromFlexRules();

	/**
	 * Flex rules register factor names here by string, and getInferredFactorsFromFlexRules returns
	 * those names.
	 */
	void inferAssessmentFactorFromFlexRule(String inferredAssessmentFactor);

	/**
	 * Product attributes are bound to an InsuranceProduct context rather than to a general
	 * AssessmentVariableContext.
	 */
	BooleanVariable createBooleanProductAttribute(String variableName, InsuranceProduct context);

	StringVariable createStringProductAttribute(String variableName, InsuranceProduct context);

	/**
	 * Number attributes take left and right decimal places and a rounding mode but no units.
	 */
	NumberVariable createNumberProductAttribute(String variableName, InsuranceProduct context, int numberOfLeftSideDecimalPlaces, int numberOfRightSideDecimalPlaces, RoundingMode mode);

	DateVariable createDateProductAttribute(String variableName, InsuranceProduct context, DatePrecision datePrecision, DateRounding dateRounding);

	/**
	 * The LinkedHashSet parameter type keeps options in the caller's insertion order, for example
	 * A, B, C stay in that order rather than being re-sorted.
	 */
	SingleSelectionVariable createSingleSelectionProductAttribute(String variableName, InsuranceProduct context, LinkedHashSet<String> optionMap);

	MultipleSelectionVariable createMultipleSelectionProductAttribute(String variableName, InsuranceProduct context, LinkedHashSet<String> options);

	String getLanguage();

	Collection<Variable<?>> getCalculatedVariables();

	/**
	 * The setter takes the whole collection of calculated variables in one call.
	 */
	void setCalculatedVariables(Collection<Variable<?>> calculatedVariables);
}
