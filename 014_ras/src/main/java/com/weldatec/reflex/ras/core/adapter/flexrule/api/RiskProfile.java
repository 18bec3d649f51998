package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.BooleanVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.DateVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.ListVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.NumberVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.StringVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.StructVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.GlobalContext;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.LabelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleTagInstantiation;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleVariableRequire;

import java.math.RoundingMode;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apiguardian.api.API;
import org.kie.api.runtime.rule.FactHandle;

/**
 * The RiskProfile is a container for all the data available inside an assessment. It represents the state of an
 * assessment during runtime and can be used and changed by assessment rules.
 *
 * @since 15.0.0
 */
@API(status = API.Status.MAINTAINED, since = "15.0.0")
public interface RiskProfile
{
    /**
     * Collects the dependencies inside the rules engine of the current execution.
     *
     * @return A collection of fact handles of the current execution.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    Collection<FactHandle> getTransientDependencies();

    /**
     * Checks if there is some information that needs to be updated.
     *
     * @return Returns true if information in current execution is updated.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    boolean isDirty();

    /**
     * Engine-side entry point taking the variable requirements in insertion order, as the
     * LinkedHashSet type keeps them.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    void requireVariables(LinkedHashSet<FlexRuleVariableRequire> variableRequires);

    /**
     * Fetches a variable from inside an assessment factor by name and context.
     *
     * @param factorName   The name of the assessment factor the variable belongs to.
     * @param variableName The name of the variable inside the assessment factor.
     * @param contextName  The context of the variable inside the assessment factor. If a variable without context should
     *                     be retrieved, {@code NULL} should be provided.
     * @return Returns the corresponding variable from the data structure if available. Throws an error if no variable is
     * found.
     * @throws com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorSlug.ValidationException is thrown if
     * {@code factorName} is set incorrectly.
     * @implNote Throws an error if the type of the variable doesn't match with the variable inside the assessment data
     * structure.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Variable<?> getVariableOfAssessmentFactor(String factorName, String variableName, String contextName);

    /**
     * Fetches a variable from inside an assessment factor by name in the default context.
     *
     * @param factorName   The name of the assessment factor the variable belongs to.
     * @param variableName The name of the variable inside the assessment factor.
     * @return Returns the corresponding variable from the data structure if available.
     * @throws com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorSlug.ValidationException is thrown if
     * {@code factorName} is set incorrectly.
     * @implNote Throws an error if type doesn't match.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Variable<?> getVariableOfAssessmentFactor(String factorName, String variableName);

    /**
     * Fetches the product collection for the current assessment and searches for the product with the given {@code
     * productName}. After that, the variable with name {@code variableName} is searched inside the product and
     * returned.
     *
     * @param product      The insurance product where the value of the variable should be fetched from. It must not
     *                     reference an instance that is not part of the current assessment or {@code null}.
     * @param variableName The name of the variable. Throws an error if a variable with the name is not found inside
     *                     the product.
     * @return Returns the variable with {@code variableName} of the product with {@code productName}.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Variable<? extends Object> getProductVariable(InsuranceProduct product, String variableName);

    /**
     * Fetches the product collection for the current assessment and searches for the product with the given {@code
     * productName}. After that, the variable with the given {@code variableName} is searched and returned.
     *
     * @param scope        The scope ({@code ALL}, {@code QUOTE} or {@code APPLICATION}) where the product will be
     *                     looked up.
     * @param productName  The name of the insurance product where to look for a variable.Throws an error if no product
     *                     is found. If multiple products with the same product name exist in the passed scope, the first
     *                     one is returned.
     * @param variableName The name of the variable. Throws an error if a variable with the name is not found inside
     *                     the product.
     * @return Returns the variable with {@code variableName} inside the product with {@code productName} of the
     * corresponding {@code scope}.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Variable<? extends Object> getProductVariable(ExecutionScope scope, String productName, String variableName);

    /**
     * Returns the {@code productName} and {@code variableName} from the list of given products in the given scope. If
     * {@code productName} is not unique or not found, {@code NULL} is returned. If {@code variableName} is not found
     * inside a product, {@code NULL} is returned.
     *
     * @param scope        The scope ({@code ALL}, {@code QUOTE} or {@code APPLICATION}) where the product will be
     *                     looked up.
     * @param variableName The name of the variable. Throws an error if a variable with the name is not found inside
     *                     the product.
     * @return Returns the variable with {@code variableName} inside the products list.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Variable<? extends Object> getProductVariable(ExecutionScope scope, String variableName);

    /**
     * Returns a variable of the global context available in the current assessment by name if the context name is not
     * needed.
     *
     * @param variableName The name of the variable.
     * @return Returns the variable with {@code variableName} that is found in the current assessment or {@code NULL} if
     * not found.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Variable<? extends Object> getGlobalVariable(String variableName);

    /**
     * Returns a variable of the global context available in the current assessment by name and context.
     *
     * @param variableName The name of the variable.
     * @param contextName  The context of the variable.  If a variable without context should be retrieved,
     *                     {@code NULL} should be provided.
     * @return Returns the variable with {@code variableName} that is found in the current assessment or {@code NULL} if
     * not found.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Variable<? extends Object> getGlobalVariable(String variableName, String contextName);

    /**
     * Returns list of map values from {@code factorName} and {@code variableName}
     * if the variable value is of type {@code StructVariable} type else {@code null}.
     *
     * @param factorName   The name of the assessment factor the variable belongs to.
     * @param variableName The name of the variable inside the assessment factor.
     * @return list of struct variable map value.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Map<String, Object>[] getListOfStructuresAssessmentFactorVariable(String factorName, String variableName);

    /**
     * Returns list of struct variable from the global context which are available in the current assessment. Returns
     * {@code null} if no variable found.
     *
     * @param variableName The name of the variable.
     * @return Returns the variable with {@code variableName} that is found in the current assessment or {@code NULL} if
     * not found.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    public Map<String, Object>[] getListOfStructuresGlobalAssessmentVariable(String variableName);

    /**
     * Checks if the current risk profile contains an assessment factor with the given {@code factorName}.
     *
     * @param factorName The name of the assessment factor.
     * @return Returns true if an assessment factor was found inside the data structure.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    boolean hasAssessmentFactorWithName(String factorName);

    /**
     * Fetches a list of all variables available in the current assessment.
     *
     * @return Returns a list of variables that are available.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Set<Variable<?>> getVariables();

    /**
     * Fetches a list of all assessment factors available in the current assessment.
     *
     * @return Returns a list of the assessment factors available in the current assessment.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    Set<AssessmentFactor> getAssessmentFactors();

    /**
     * Marked for removal; global variables are reached through getGlobalVariable instead.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    GlobalContext getGlobalContext();

    /**
     * Uses the Guava Optional, not java.util.Optional, so callers must use Guava's isPresent and
     * get.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    Optional<InsuranceProductCollection> getInsuranceProductCollection();

    /**
     * Marked for removal; replaces the product collection of the current assessment.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void setInsuranceProductCollection(String collectionName, Collection<InsuranceProduct> availableProducts, List<String> requiredProductNames);

    /**
     * Engine-side locale of the current assessment.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    Locale getLocale();

    /**
     * Engine-side list of the insurance products of the current assessment.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    List<InsuranceProduct> getInsuranceProducts();

    /**
     * Marked for removal; products are looked up by name through getProductVariable.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    Map<String, InsuranceProduct> getInsuranceProductsIndexedByName();

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    List<Variable<?>> getNextAssessmentVariables();

    /**
     * Marked for removal; messages are reachable per subject through Subject.getMessages.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    Set<Message> getMessages();

    /**
     * Marked for removal; addAssessmentFactorFromFlexRule covers this case.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    AssessmentFactor addAssessmentFactor(String factorName);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    AssessmentFactor addAssessmentFactor(AssessmentFactor assessmentFactor);

    /**
     * Marked for removal; here scale comes before precision, while the overload taking units
     * expects precision before scale.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    NumberVariable createNumberVariable(String name, AssessmentVariableContext variableContext, int scale, int precision, RoundingMode roundingMode);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    NumberVariable addNextNumberVariable(String name, AssessmentVariableContext variableContext, int scale, int precision, RoundingMode roundingMode);


    /**
     * Marked for removal; the unit arguments give the current unit, the default unit and the
     * accepted units.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    NumberVariable addNextNumberVariable(String name, AssessmentVariableContext variableContext, int scale, int precision, RoundingMode roundingMode, Unit value, Unit defaultUnit, List<Unit> supportedUnits);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    BooleanVariable createBooleanVariable(String name, AssessmentVariableContext variableContext);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    BooleanVariable addNextBooleanVariable(String name, AssessmentVariableContext variableContext);

    /**
     * Marked for removal; addNextStringVariable is the only maintained variable factory in this
     * interface.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    StringVariable createStringVariable(String name, AssessmentVariableContext variableContext);

    /**
     * Maintained way for rules to add a string variable with the given name and context to the
     * assessment.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    StringVariable addNextStringVariable(String name, AssessmentVariableContext variableContext);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    DateVariable createDateVariable(String name, AssessmentVariableContext variableContext, DatePrecision precision, DateRounding rounding);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    DateVariable addNextDateVariable(String name, AssessmentVariableContext variableContext, DatePrecision precision, DateRounding rounding);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    SingleSelectionVariable createSingleSelectionVariable(String name, AssessmentVariableContext variableContext, Set<String> options);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    SingleSelectionVariable addNextSingleSelectionVariable(String name, AssessmentVariableContext variableContext, Set<String> options);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    MultipleSelectionVariable createMultipleSelectionVariable(String name, AssessmentVariableContext variableContext, Set<String> options);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    MultipleSelectionVariable addNextMultipleSelectionVariable(String name, AssessmentVariableContext variableContext, Set<String> options);

    /**
     * Marked for removal; elementProperties describes each list element.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    ListVariable createListVariable(String name, AssessmentVariableContext variableContext, Variable<?> elementProperties);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    ListVariable addNextListVariable(String name, AssessmentVariableContext variableContext, Variable<?> elementProperties);

    /**
     * Marked for removal; memberVariables describes the struct members.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    StructVariable createStructVariable(String name, AssessmentVariableContext variableContext, Variable<?>[] memberVariables);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    StructVariable addNextStructVariable(String name, AssessmentVariableContext variableContext, Variable<?>[] memberVariables);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    AssessmentFactorSearchVariable createAssessmentFactorSearchVariable(String name, AssessmentVariableContext variableContext);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    AssessmentFactorSearchVariable addNextAssessmentFactorSearchVariable(String name, AssessmentVariableContext variableContext, SearchAssessmentVariableQuery query);

    /**
     * Engine-side message addition, keyed by a translation code rather than literal text.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    void addMessage(Message.Type errorType, String translationCode, Subject owner);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    boolean addNextVariables(Collection<Variable<?>> variables);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    StructuringFormGroup addStructuringFormGroup(StructuringFormGroup group);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    List<StructuringFormGroup> getStructuringFormGroups();

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    Label addLabel(LabelDescriptor labelDescriptor, String value);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    List<Label> getLabels();

    /**
     * Marked for removal; returns the rule cover results that were reset.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    Collection<AssessmentFactorRuleCoverResult> resetResults();

    /**
     * This method can be used to unset all values inside a variable in the assessment data structure. This is required
     * before updating the inner structure of a list variable.
     *
     * @param listVariable The variable whose underlying list value needs to be reset.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void unsetVariable(Variable<?> listVariable);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void addMessages(Collection<Message> messages);

    /**
     * Returns a set of assessment factors that have been inferred by the current execution of flex rules. Inferred in
     * this context means that it will be added to the assessment after the current rule execution immediately. Factors
     * that have been created using {@link #addAssessmentFactor(String)} by the current flex rule execution are not
     * returned from this method.
     *
     * @return The assessment factors that will be added to the current assessment from the current flex rule execution.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    Collection<String> getInferredFactorsFromFlexRules();

    /**
     * Instructs the FlexRule Engine to infer the assessment factor from a variable that is created by this rule. Also
     * it instant the values in the assessment factor using the variable value if the value is not present and nothing
     * is set for a variable.
     *
     * <p>Since it is not possible to define the type when inferring assessment factors based on variables, inferring
     * assessment factors from rule is deprecated.
     * Use {@link #addAssessmentFactorFromFlexRule(String)} instead.
     *
     * @param variableName The name of the variable that has been created by the current flex rule.
     * @throws com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorSlug.ValidationException is thrown if
     * {@code assessmentFactorName} is set incorrectly.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void inferAssessmentFactorFromFlexRule(String variableName);

    /**
     * @param assessmentFactorNames is a set of assessment factor name <code>String</code>s.
     * @implSpec The method creates assessment factors for the provided names. To avoid duplicates, it first checks
     * whether there is already an assessment factor or a variable with the same name.
     *      If an assessment factor name matches an existing variable name, it creates an assessment factor with a modified name, adding a "Factor" postfix -
     *      {@code "$"+assessmentFactorName + "Factor"}. A message is then added to indicate the duplication issue.
     *
     * @throws AssessmentFactorSlug.ValidationException if the generated assessment factor name does not conform to naming rules.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void addAssessmentFactorsFromFlexRule(Collection<String> assessmentFactorNames);

    /**
     * @implSpec The method creates assessment factor for the provided name. To avoid duplicates..
     *
     * @param assessmentFactorName <code>String</code>s.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    void addAssessmentFactorFromFlexRule(String assessmentFactorName);

    /**
     * Marked for removal; the product attribute factories all attach the attribute to the given
     * product.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    BooleanVariable createBooleanProductAttribute(String attributeName, InsuranceProduct product);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    StringVariable createStringProductAttribute(String attributeName, InsuranceProduct product);

    /**
     * Marked for removal; here scale comes before precision.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    NumberVariable createNumberProductAttribute(String attributeName, InsuranceProduct product, int scale, int precision, RoundingMode roundingMode);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    DateVariable createDateProductAttribute(String attributeName, InsuranceProduct product, DatePrecision precision, DateRounding dateRounding);

    /**
     * Marked for removal; options are passed as a LinkedHashSet, so their order is kept.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    SingleSelectionVariable createSingleSelectionProductAttribute(String attributeName, InsuranceProduct product, LinkedHashSet<String> options);

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    MultipleSelectionVariable createMultipleSelectionProductAttribute(String attributeName, InsuranceProduct product, LinkedHashSet<String> options);

    /**
     * Marked for removal; in this overload precision comes before scale, the reverse of the other
     * number factories, so positional calls must be checked.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    NumberVariable createNumberVariable(String name, AssessmentVariableContext context, int precision, int scale, RoundingMode roundingMode, Unit value, Unit defaultUnit, List<Unit> supportedUnits);

    /**
     * Engine-side application of the tag assignments collected during an execution, in insertion
     * order.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    void instantiateTags(LinkedHashSet<FlexRuleTagInstantiation> tagInstantiations);

    /**
     * The method returns the processing language of an assessment.
     *
     * @return Returns a String containing the language.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    String getLanguage();

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    Collection<Variable<?>> getCalculatedVariables();

    /**
     * Marked for removal.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void setCalculatedVariables(Collection<Variable<?>> calculatedVariables);

    /**
     * Marked for removal; by default it always reports the UTC offset id, whatever the assessment
     * uses.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    default String getTimeZoneOffset() {
        // ZoneOffset.UTC has the id "Z", so callers get "Z" rather than "+00:00" or "UTC".
        return ZoneOffset.UTC.getId();
    }

    /**
     * Returns the time zone which will be used by assessment runs.
     *
     * @return the TimeZone that will be used by assessment runs
     * @since 15.0.0
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    default TimeZone getTimeZone() { return TimeZone.getTimeZone(ZoneOffset.UTC); }
}
