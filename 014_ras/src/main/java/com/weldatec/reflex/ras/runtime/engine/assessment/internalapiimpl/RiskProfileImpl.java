/*
 * Keeps the working state of one risk assessment: the products under assessment, the assessment
 * factors by name, the variables supplied or calculated, the variables still to ask for next, and
 * the messages, labels and form groups produced along the way. Variable definitions come from the
 * InternalApiRepository by context and name. Create methods place them in the variables set, while
 * addNext methods queue them in nextVariables only when no set value exists yet. Lookup methods
 * return a variable only when its value is set, and they record each hit in
 * usedAssessmentVariables, so used and unused variables can be compared after evaluation. Result
 * reset and deletion walk the products, their covers and their riders.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.GlobalContext;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductCollection;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.ProductScope;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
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
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.LabelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages.MessageImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages.MessageKeyImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages.TranslationTemplate;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RiskProfileImpl implements RiskProfile, OutputRiskProfile {

    private final Locale locale;
    /**
     * Kept as passed, not copied, so later changes the caller makes to this list are seen by
     * getInsuranceProducts, resetResults and deleteResults.
     */
    private final List<InsuranceProduct> insuranceProducts;
    /**
     * All variables contains the assessment variables predefined by the rating factors and
     * added by the user (providing the assessment).
     */
    private final Set<Variable<?>> variables;
    /**
     * Map a assessment factors.
     */
    private final ProxyLinkedHashMap<String, AssessmentFactor> assessmentFactorMap;
    /**
     * List of next assessment variables.
     */
    private final List<Variable<?>> nextVariables;
    private final List<StructuringFormGroup> structuringFormGroups;
    private final List<Label> labels;
    /**
     * A HashSet, so adding an equal message twice keeps one; getMessages exposes it only as a
     * read-only view.
     */
    private final Set<Message> messages;
    /**
     * Absent until setInsuranceProductCollection is called; once present, deleteResults delegates
     * to the collection instead of walking the products.
     */
    private Optional<InsuranceProductCollection> insuranceProductCollection = Optional.absent();

    /**
     * Created once per profile, and getGlobalContext returns this same instance on every call.
     */
    private final GlobalContext globalContext = new GlobalContextImpl();

    @Override
    public GlobalContext getGlobalContext() {
        return globalContext;
    }

    /**
     * Names recorded through inferAssessmentFactorFromFlexRule; being a set, a repeated name is
     * kept once, and the getter hands out this live set.
     */
    private final Set<String> inferredFactorsFromFlexRules = new HashSet<>();

    /**
     * Source of every variable definition and of factors loaded by name; the constructor rejects a
     * null repository.
     */
    private final InternalApiRepository repo;
    /**
     * Passed to labels and message templates for translation.
     */
    private final String language;

    /**
     * Used by addMessage to resolve message keys to descriptors.
     */
    private final KnowledgeBaseDescriptor knowledgeBaseDescriptor;

    /**
     * Variables calculated for this riskprofile that can be used as input for flexruleengine.
     */
    private Collection<Variable<?>> calculatedVariables = new LinkedList<>();

    /**
     * Construct a risk profile implementation. A assessment engine node implementation should always use this
     * constructor to build RiskProfileImpl instances.
     *
     * @param insuranceProducts
     *            A list of insurance products to be processed.
     * @param assessmentFactors
     *            A set of assessment factors.
     * @param variables
     *            A set of assessment variables.
     */
    public RiskProfileImpl(Locale locale, List<InsuranceProduct> insuranceProducts,
                           Set<AssessmentFactor> assessmentFactors, Set<Variable<?>> variables,
                           KnowledgeBaseDescriptor knowledgeBaseDescriptor,
                           InternalApiRepository internalApiRepository, String language) {

        // The repository is checked first, so a null repository fails with a NullPointerException
        // from Preconditions even when other arguments are also null.
        repo = Preconditions.checkNotNull(internalApiRepository);

        // Check
        if (insuranceProducts == null || assessmentFactors == null || variables == null) {
            // Locale, language and the knowledge base descriptor are not checked here; only these
            // three collections are required.
            throw new IllegalArgumentException(
                    "The following arguments must not be null: insuranceProductNames, assessmentFactorMap,"
                            + "variables.");
        }
        // Set properties
        this.locale = locale;
        this.insuranceProducts = insuranceProducts;
        assessmentFactorMap = new ProxyLinkedHashMap<>();
        // Factor names must be unique among the given factors; a second factor with a name already
        // present, e.g. two factors both named "smoker", aborts construction with
        // IllegalStateException.
        for (AssessmentFactor af : assessmentFactors) {
            if (assessmentFactorMap.containsKey(af.getName())) {
                throw new IllegalStateException("Found multiple assessment factors with identical names.");
            }
            assessmentFactorMap.put(af.getName(), af);
        }

        // Copied into a LinkedHashSet, so later additions do not write into the caller's set and
        // iteration follows the given order.
        this.variables = new LinkedHashSet<>(variables);
        for (Variable<?> variable : variables) {
            // Variables bound to an assessment factor are also registered on that factor, so each
            // factor knows the variables passed at construction; variables created later through
            // the create methods are not registered on factors here.
            if (variable.getContext() instanceof AssessmentFactor) {
                ((AssessmentFactor) variable.getContext()).addVariable(variable);
            }
        }
        nextVariables = new ArrayList<>();
        messages = new HashSet<>();
        structuringFormGroups = new ArrayList<>();
        labels = new ArrayList<>();
        this.language = language;
        this.knowledgeBaseDescriptor = knowledgeBaseDescriptor;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public List<InsuranceProduct> getInsuranceProducts() {
        return insuranceProducts;
    }

    /**
     * Builds a new index on every call by casting each product to NamedInternalApiObject; Guava's
     * uniqueIndex rejects two products with the same name with IllegalArgumentException.
     */
    @Override
    public Map<String, InsuranceProduct> getInsuranceProductsIndexedByName() {
        return Maps.uniqueIndex(getInsuranceProducts(), product -> ((NamedInternalApiObject) product).getName());
    }

    /**
     * Returns a new set of the stored factors, so adding to or removing from it does not change
     * this profile's factors.
     */
    @Override
    public Set<AssessmentFactor> getAssessmentFactors() {
        return new LinkedHashSet<>(assessmentFactorMap.values());
    }

    /**
     * Returns the live set, not a copy; additions made through it skip the product attribute check
     * in addProductAttribute.
     */
    @Override
    public Set<Variable<?>> getVariables() {
        return variables;
    }

    /**
     * Live list in the order variables were queued; a replacement in addOrReplaceNextVariable
     * moves the replaced entry to the end.
     */
    @Override
    public List<Variable<?>> getNextAssessmentVariables() {
        return nextVariables;
    }

    /**
     * Read-only view over the live set, so messages added later show up in it, but callers cannot
     * add through it.
     */
    @Override
    public Set<Message> getMessages() {
        return Collections.unmodifiableSet(messages);
    }

    /**
     * Loads the factor from the repository only the first time a name is asked for; later calls
     * with the same name return the stored factor without another repository lookup.
     */
    @Override
    public AssessmentFactor addAssessmentFactor(String name) {
        if (!assessmentFactorMap.containsKey(name)) {
            AssessmentFactor inferredFactor = repo.retrieveFactorByName(name);
            assessmentFactorMap.put(name, inferredFactor);
        }
        return assessmentFactorMap.get(name);
    }

    /**
     * Only the name of the given factor is used: if no factor of that name is stored, the
     * repository's factor is stored and returned, not the instance passed in.
     */
    @Override
    public AssessmentFactor addAssessmentFactor(AssessmentFactor assessmentFactor) {
        return addAssessmentFactor(assessmentFactor.getName());
    }

    /**
     * As in the other create methods, the variable definition comes from the repository by context
     * and name and is cast with as to the expected variable class. It is then added to variables;
     * if an equal variable is already present, the set keeps the existing one and the add has no
     * effect.
     */
    @Override
    public BooleanVariable createBooleanVariable(String variableName, AssessmentVariableContext context) {
        BooleanVariable var = repo.getVariable(context, variableName).as(BooleanVariable.class);

        variables.add(var);
        return var;
    }

    /**
     * Product attributes are resolved in the product's own scope from getAsScope and go through
     * addProductAttribute rather than a plain add.
     */
    @Override
    public BooleanVariable createBooleanProductAttribute(String attributeName, InsuranceProduct product) {
        BooleanVariable var = repo.getVariable(product.getAsScope(),
                attributeName).as(BooleanVariable.class);
        addProductAttribute(var);
        return var;
    }

    /**
     * A product attribute must not already be among the variables: if an equal one is present, the
     * client supplied it, and this throws IllegalArgumentException naming its scoped id. Otherwise
     * the variable is marked as a product attribute before it is stored.
     */
    private void addProductAttribute(Variable<?> var) {
        if (variables.contains(var)) {
            throw new IllegalArgumentException(
                    String.format("RAS client tried to provide a variable for the product attribute '%s'. "
                                            + "A client must not try to provide variables for product attributes!",
                            var.getScopedId()));
        }
        var.setProductAttribute(true);
        variables.add(var);
    }

    @Override
    public StringVariable createStringVariable(String variableName, AssessmentVariableContext context) {
        StringVariable var = repo.getVariable(context, variableName).as(StringVariable.class);
        variables.add(var);
        return var;
    }

    @Override
    public StringVariable createStringProductAttribute(String attributeName, InsuranceProduct product) {
        StringVariable var = repo.getVariable(product.getAsScope(), attributeName).as(StringVariable.class);
        addProductAttribute(var);
        return var;
    }

    @Override
    public NumberVariable createNumberProductAttribute(String attributeName, InsuranceProduct product,
                                                      int internalPrecision, int displayPrecision, RoundingMode roundingMode) {

        NumberVariable var =
                repo.getVariable(product.getAsScope(), attributeName).as(NumberVariable.class);
        addProductAttribute(var);
        return var;
    }

    @Override
    public DateVariable createDateVariable(String variableName, AssessmentVariableContext context,
                                           DatePrecision precision, DateRounding roundingMode) {

        DateVariable var = repo.getVariable(context, variableName).as(DateVariable.class);

        variables.add(var);
        return var;
    }

    @Override
    public DateVariable createDateProductAttribute(String attributeName, InsuranceProduct product,
                                                   DatePrecision convertDatePrecision, DateRounding convertDateRoundingMode) {
        DateVariable var =
                repo.getVariable(product.getAsScope(), attributeName).as(DateVariable.class);
        addProductAttribute(var);
        return var;
    }

    @Override
    public SingleSelectionVariable createSingleSelectionVariable(String variableName, AssessmentVariableContext context,
                                                                 Set<String> options) {

        SingleSelectionVariable var =
                repo.getVariable(context, variableName).as(SingleSelectionVariable.class);
        variables.add(var);

        return var;
    }

    @Override
    public SingleSelectionVariable createSingleSelectionProductAttribute(String attributeName,
                                                                         InsuranceProduct product, LinkedHashSet<String> options) {
        SingleSelectionVariable var =
                repo.getVariable(product.getAsScope(), attributeName).as(SingleSelectionVariable.class);
        addProductAttribute(var);
        return var;
    }

    @Override
    public MultipleSelectionVariable createMultipleSelectionVariable(String variableName,
                                                               AssessmentVariableContext context, Set<String> options) {

        MultipleSelectionVariable var =
                repo.getVariable(context, variableName).as(MultipleSelectionVariable.class);
        variables.add(var);
        return var;
    }

    @Override
    public MultipleSelectionVariable createMultipleSelectionProductAttribute(String attributeName,
                                                                       InsuranceProduct product, LinkedHashSet<String> options) {

        MultipleSelectionVariable var = repo.getVariable(product.getAsScope(), attributeName).as(MultipleSelectionVariable.class);
        addProductAttribute(var);
        return var;
    }

    /**
     * Unlike the create methods, the addNext methods do not put the variable into variables; they
     * queue it through addOrReplaceNextVariable, which also records it as required and used.
     */
    @Override
    public BooleanVariable addNextBooleanVariable(String variableName, AssessmentVariableContext context) {
        BooleanVariable var = repo.getVariable(context, variableName).as(BooleanVariable.class);

        addOrReplaceNextVariable(var);
        return var;
    }

    @Override
    public StringVariable addNextStringVariable(String variableName, AssessmentVariableContext context) {
        StringVariable var = repo.getVariable(context, variableName).as(StringVariable.class);

        addOrReplaceNextVariable(var);
        return var;
    }

    @Override
    public DateVariable addNextDateVariable(String variableName, AssessmentVariableContext context,
                                            DatePrecision precision, DateRounding roundingMode) {

        DateVariable var = repo.getVariable(context, variableName).as(DateVariable.class);

        addOrReplaceNextVariable(var);
        return var;
    }

    @Override
    public SingleSelectionVariable addNextSingleSelectionVariable(String variableName,
                                                                  AssessmentVariableContext context, Set<String> options) {
        SingleSelectionVariable var =
                repo.getVariable(context, variableName).as(SingleSelectionVariable.class);
        addOrReplaceNextVariable(var);

        return var;
    }

    @Override
    public MultipleSelectionVariable addNextMultipleSelectionVariable(String variableName,
                                                            AssessmentVariableContext context, Set<String> options) {
        MultipleSelectionVariable var =
                repo.getVariable(context, variableName).as(MultipleSelectionVariable.class);
        addOrReplaceNextVariable(var);

        return var;
    }

    /**
     * Goes through createAssessmentFactorSearchVariable, so unlike the other addNext methods this
     * variable is added to variables as well as queued; it is still queued as long as no equal
     * variable with a set value is present.
     */
    @Override
    public AssessmentFactorSearchVariable addNextAssessmentFactorSearchVariable(String variableName,
                                                          AssessmentVariableContext context, SearchAssessmentVariableQuery searchQuery) {
        AssessmentFactorSearchVariable var = createAssessmentFactorSearchVariable(variableName, context);

        addOrReplaceNextVariable(var);
        return var;
    }

    @Override
    public ListVariable addNextListVariable(String variableName, AssessmentVariableContext context,
                                            Variable prototype) {
        ListVariable var = repo.getVariable(context, variableName).as(ListVariable.class);

        addOrReplaceNextVariable(var);
        return var;
    }

    /**
     * The variables parameter shadows the field of the same name; this method works only with the
     * repository and the queue.
     */
    @Override
    public StructVariable addNextStructVariable(String variableName, AssessmentVariableContext context,
            Variable<?>[] variables) {
        StructVariable var =
                repo.getVariable(context, variableName).as(StructVariable.class);

        addOrReplaceNextVariable(var);
        return var;
    }

    /**
     * The call is placed before || so that it runs for every variable; with added first, the short
     * circuit would stop queueing after the first success. The result is true if at least one
     * variable was queued or replaced.
     */
    @Override
    public boolean addNextVariables(Collection<Variable<?>> variables) {
        boolean added = false;
        for (Variable<?> variable : variables) {
            added = addOrReplaceNextVariable(variable) || added;
        }
        return added;
    }

    /**
     * Queues a variable only when the profile holds no set value for it, and equality decides
     * whether it is already queued. An equal entry that is mandatory, or optional when the new one
     * is optional too, stays as it is and false is returned. An optional entry met by a mandatory
     * one is replaced, and the replacement goes to the end of the list. A variable not yet queued
     * is appended and true is returned.
     */
    private boolean addOrReplaceNextVariable(Variable<?> variable) {
        boolean added = false;
        if (!isSet(variable)) {
            int existingVarIndex = nextVariables.indexOf(variable);
            if (existingVarIndex >= 0) {
                Variable<?> existingVar = nextVariables.get(existingVarIndex);
                // Example: optional "income" is queued, then a mandatory "income" arrives; the
                // optional one is removed at its index and the mandatory one is appended.
                if (existingVar.isOptional() && !variable.isOptional()) {
                    // Remove optional variable and add mandatory instead (i.e. replace optional variable with
                    // mandatory one)
                    nextVariables.remove(existingVarIndex);
                    nextVariables.add(variable);
                    // A HashSet keeps the element already stored when an equal one is added, so
                    // removing first is what makes requiredVariables and usedAssessmentVariables
                    // hold the new mandatory instance instead of the old optional one.
                    requiredVariables.remove(variable);
                    requiredVariables.add(variable);
                    usedAssessmentVariables.remove(variable);
                    usedAssessmentVariables.add(variable);
                    added = true;
                }
            } else {
                nextVariables.add(variable);
                requiredVariables.add(variable);
                usedAssessmentVariables.add(variable);
                added = true;
            }
        }
        return added;
    }

    /**
     * contains finds a match by equality, but the matching element in the set may be a different
     * instance from the argument, so the loop checks isValueSet on the stored one. Example: the
     * argument is a fresh unset "age" while variables holds an equal "age" with a value, so this
     * returns true.
     */
    private boolean isSet(Variable<?> variable) {
        if(variables.contains(variable)) {
            for (Variable<?> var : variables) {
                if (var.equals(variable) && var.isValueSet()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilt from variables on every call, holding only GLOBAL variables with a set value, keyed
     * by name. Two such variables with one name throw IllegalStateException, while an unset
     * variable never takes part in that check.
     */
    private Map<String, Variable<?>> getGlobalVariableMap() {
        Map<String, Variable<?>> resultMap = new ProxyHashMap<>();
        if (variables != null) {
            for (Variable<?> var : variables) {
                if (var.getScope().equals(Variable.Scope.GLOBAL) && var.isValueSet()) {
                    if (resultMap.containsKey(var.getName())) {
                        throw new IllegalStateException("Found multiple global variables with identical name.");
                    }
                    resultMap.put(var.getName(), var);
                }
            }
        }
        return resultMap;
    }

    /**
     * Works like getGlobalVariableMap, but selects set variables whose context is a ProductScope
     * with the same name as the given product, so product scopes are matched by name, not by
     * identity.
     */
    private Map<String, Variable<?>> getProductVariableMap(InsuranceProduct product) {
        Map<String, Variable<?>> resultMap = new ProxyHashMap<>();
        if (variables != null) {
            for (Variable<?> var : variables) {
                if (var.getContext() instanceof ProductScope
                        && var.getContext().getName().equals(product.getName())
                        && var.isValueSet()) {
                    if (resultMap.containsKey(var.getName())) {
                        throw new IllegalStateException("Found multiple product variables with identical name.");
                    }

                    resultMap.put(var.getName(), var);
                }
            }
        }
        return resultMap;
    }

    // Get a global (assessment) variable from risk profile
    @Override
    public Variable<?> getGlobalVariable(String name, String type) {
        // The map holds only set variables; the type named by the argument must also match the
        // variable's type, otherwise null is returned even when a variable of that name exists.
        Variable<?> var = getGlobalVariableMap().get(name);
        Variable.VariableType varType = Variable.VariableType.valueOf(type);
        if (var != null && varType.equals(var.getType()) && var.isValueSet()) {
            // Only successful lookups are recorded as used.
            usedAssessmentVariables.add(var);
            return var;
        } else {
            return null;
        }
    }

    // Get the (assessment) variable of a specific assessment factor from risk profile
    @Override
    public Variable<?> getVariableOfAssessmentFactor(String variableName, String type, String assessmentFactorName) {
        // The two-argument lookup already records the variable as used; adding it again here
        // changes nothing, because usedAssessmentVariables is a set.
        Variable<?> var = getVariableOfAssessmentFactor(variableName, assessmentFactorName);
        Variable.VariableType requestedType = Variable.VariableType.valueOf(type);
        if (var != null && var.getType().equals(requestedType) && var.isValueSet()) {
            usedAssessmentVariables.add(var);
            return var;
        } else {
            return null;
        }
    }

    /**
     * Scans all variables for ones with the given name whose context is an assessment factor with
     * the given name; variables whose factor has a null name never match. More than one match
     * throws IllegalStateException and no match gives null. A single match is returned, and
     * recorded as used, only when its value is set.
     */
    @Override
    public Variable<?> getVariableOfAssessmentFactor(String variableName, String assessmentFactorName) {
        // A HashSet, so equal variables count once and only distinct matches trigger the
        // exception.
        Set<Variable<?>> set = new HashSet<>();
        for (Variable<?> var : variables) {
            if (var.getName().equals(variableName)) {
                AssessmentVariableContext context = var.getContext();
                if (context instanceof AssessmentFactor) {
                    AssessmentFactor assessmentFactor = (AssessmentFactor)context;
                    if (assessmentFactor.getName() != null && assessmentFactor.getName().equals(assessmentFactorName)) {
                        set.add(var);
                    }
                }
            }
        }
        if (set.size() > 1) {
            throw new IllegalStateException("Found multiple "
                    + "assessment variables with identical name, type and assessment factor." +
                    " AssessmentfactorName was:" + assessmentFactorName + " VariableName was:" + variableName);
        } else if (set.isEmpty()) {
            return null;
        } else {
            Variable<?> variable = set.iterator().next();
            if (!variable.isValueSet()) {
                return null;
            }
            usedAssessmentVariables.add(variable);
            return variable;
        }
    }

    /**
     * getGlobalVariableMap holds only set variables, so any hit is recorded as used; a name with
     * no set global variable yields null from getListOfStructures.
     */
    @Override
    public Map<String, Object>[] getListOfStructuresGlobalAssessmentVariable(String name) {
        Variable<?> variable = getGlobalVariableMap().get(name);
        if (variable != null && variable.isValueSet()) {
            usedAssessmentVariables.add(variable);
        }
        return getListOfStructures(variable);
    }

    /**
     * Uses the assessment factor lookup, which already records the variable as used; the result is
     * null unless the variable is a ListVariable.
     */
    @Override
    public Map<String, Object>[] getListOfStructuresAssessmentFactorVariable(String varName, String afName) {
        Variable<?> variable = getVariableOfAssessmentFactor(varName, afName);
        if (variable != null && variable.isValueSet()) {
            usedAssessmentVariables.add(variable);
        }
        return getListOfStructures(variable);
    }

    /**
     * Returns null when the variable is missing or not a list, an empty array when the list value
     * is null, and otherwise one entry per list element. Indices stay aligned with the list: an
     * element that is not a StructVariable leaves null in its place, e.g. [struct, text, struct]
     * gives [map, null, map].
     */
    private Map<String, Object>[] getListOfStructures(Variable<?> var) {

        if (var != null && var instanceof ListVariable) {
            ListVariable listVar = (ListVariable) var;
            List<?> list = (List<?>) listVar.getValue();

            if (list == null) {
                return new Map[0];
            } else {
                //we know the var contains a map here, which we will return
                Map<String, Object>[] result = new Map[list.size()];
                int i = 0;
                for (Object structureVar : list) {
                    if (structureVar instanceof StructVariable) {
                        result[i] = getMapFromStructure((StructVariable) structureVar);
                    } else {
                        result[i] = null;
                    }
                    i++;
                }
                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * Flattens a struct into a map from member name to raw member value in a fresh map per call;
     * BigDecimal values become double, e.g. 12.50 becomes 12.5, while other values are put in
     * unchanged.
     */
    private Map<String, Object> getMapFromStructure(StructVariable structureVariable) {
        //we know the contents are of limited type here, so this case will be ok
        @SuppressWarnings("unchecked")
        Map<String, Object> map = new ProxyHashMap<>();
        for (Map.Entry<String, Variable<?>> entrySet : structureVariable.getValue()
                .entrySet()) {
            Object value = entrySet.getValue().getValue();
            if (value instanceof BigDecimal) {
                // make sure double is returned for NumberVariables
                value = ((BigDecimal) value).doubleValue();
            }
            map.put(entrySet.getKey(), value);
        }
        return map;
    }

    /**
     * Only factors already in the map count; unlike addAssessmentFactor, no repository lookup is
     * made.
     */
    @Override
    public boolean hasAssessmentFactorWithName(String name) {
        return assessmentFactorMap.containsKey(name);
    }

    /**
     * The variables parameter shadows the field, hence this.variables to reach the profile's set.
     */
    @Override
    public StructVariable createStructVariable(String variableName, AssessmentVariableContext context,
            Variable<?>[] variables) {
        StructVariable var = repo.getVariable(context, variableName).as(StructVariable.class);
        this.variables.add(var);
        return var;
    }

    @Override
    public ListVariable createListVariable(String variableName, AssessmentVariableContext context, Variable<?> prototype) {
        ListVariable var = repo.getVariable(context, variableName).as(ListVariable.class);
        variables.add(var);
        return var;
    }

    @Override
    public AssessmentFactorSearchVariable createAssessmentFactorSearchVariable(String variableName, AssessmentVariableContext context) {
        AssessmentFactorSearchVariable var = repo.getVariable(context, variableName).as(AssessmentFactorSearchVariable.class);
        variables.add(var);
        return var;
    }

    /**
     * Unlike the typed overload, any variable type is accepted; only a set value is required.
     */
    @Override
    public Variable<? extends Object> getGlobalVariable(String name) {
        Variable<?> variable = getGlobalVariableMap().get(name);
        if (variable != null && variable.isValueSet()) {
            usedAssessmentVariables.add(variable);
            return variable;
        } else {
            return null;
        }
    }

    /**
     * Looks the name up in getProductVariableMap, which is rebuilt from variables on each call and
     * matches the product by name.
     */
    @Override
    public Variable<? extends Object> getProductVariable(InsuranceProduct product, String name) {
        Variable<?> variable = getProductVariableMap(product).get(name);
        if (variable != null && variable.isValueSet()) {
            usedAssessmentVariables.add(variable);
            return variable;
        } else {
            return null;
        }
    }

    @Override
    public Optional<InsuranceProductCollection> getInsuranceProductCollection() {
        return insuranceProductCollection;
    }

    /**
     * Replaces any earlier collection; from then on deleteResults delegates to this collection.
     */
    @Override
    public void setInsuranceProductCollection(String name, Collection<InsuranceProduct> products,
                                              List<String> flexRuleIds) {

        InsuranceProductCollectionImpl collection = new InsuranceProductCollectionImpl(name, products, flexRuleIds);
        insuranceProductCollection = Optional.of(collection);
    }

    /**
     * The message key is looked up in the knowledge base descriptor. The resulting message keeps a
     * translation template built from the language, the subject and that descriptor, and the same
     * message object is added both to the subject's messages and to this profile's set. The
     * subject must not be null, since its message collection is written to.
     */
    @Override
    public void addMessage(Message.Type type, String messageKey, Subject subject) {
        MessageDescriptor messageDescriptor = knowledgeBaseDescriptor.getMessageDescriptor(messageKey);

        String text;
        if (messageDescriptor == null) {
            text = messageKey;
        } else {
            TranslationService.translate(this.language, messageDescriptor);
        }

        TranslationTemplate template = new TranslationTemplate(this.language, subject, messageDescriptor);
        MessageImpl message = new MessageImpl(type, new MessageKeyImpl(messageKey), template, subject);
        subject.getMessages().add(message);
        messages.add(message);
    }

    /**
     * Resolves the product that a rule scope belongs to: a product stands for itself and a cover
     * yields its product, while any other FlexRuleContainingObject type throws
     * IllegalStateException.
     */
    private InsuranceProduct getProductFromScope(FlexRuleContainingObject scope) {
        InsuranceProduct product = null;
        if (scope instanceof InsuranceProduct) {
            product = (InsuranceProduct) scope;
        } else if (scope instanceof InsuranceCover) {
            product = ((InsuranceCover) scope).getInsuranceProduct();
        } else {
            throw new IllegalStateException("Method not implemeted for subclass of FlexRuleContainingObject:"
                    + scope.getClass().toString());
        }
        return product;
    }

    /**
     * Adds a type check on top of the untyped scope lookup; a variable with the right name but
     * another type gives null.
     */
    @Override
    public Variable<? extends Object> getProductVariable(FlexRuleContainingObject scope,
                                                            String name, String type) {
        Variable<? extends Object> variable = getProductVariable(scope, name);
        Variable.VariableType requiredType = Variable.VariableType.valueOf(type);
        if (variable != null && variable.getType().equals(requiredType) && variable.isValueSet()) {
            usedAssessmentVariables.add(variable);
            return variable;
        } else {
            return null;
        }
    }

    /**
     * A null scope or name throws IllegalArgumentException before the scope is resolved. For a
     * cover, the variables of its owning product are searched.
     */
    @Override
    public Variable<? extends Object> getProductVariable(FlexRuleContainingObject scope, String name) {
        this.checkArgs(scope, name);

        InsuranceProduct product = getProductFromScope(scope);

        Variable<?> var = getProductVariable(product, name);
        if (var != null) {
            usedAssessmentVariables.add(var);
            return var;
        } else {
            return null;
        }
    }

    /**
     * Runs before getProductFromScope, whose error path would call getClass on the scope and so
     * fail differently on null.
     */
    private void checkArgs(FlexRuleContainingObject scope, String name) {
        if (scope == null) {
            throw new IllegalArgumentException("Scope must not be null.");
        }
        if (name == null) {
            throw new IllegalArgumentException("Name must not be null.");
        }
    }

    /**
     * Appended as given and returned; the list keeps duplicates and insertion order.
     */
    @Override
    public StructuringFormGroup addStructuringFormGroup(StructuringFormGroup structuringFormGroup) {
        structuringFormGroups.add(structuringFormGroup);
        return structuringFormGroup;
    }

    @Override
    public List<StructuringFormGroup> getStructuringFormGroups() {
        return structuringFormGroups;
    }

    /**
     * Resets the result graphs of the top-level products first, then those of each product's
     * riders. Riders are reached one level deep only, because getRiders is called on the top-level
     * products alone. The returned collection gathers every result that each reset reported.
     */
    @Override
    public Collection<AssessmentFactorRuleCoverResult> resetResults() {

        Collection<AssessmentFactorRuleCoverResult> resettedResults = new ArrayList<>();

        resettedResults.addAll(resetOrRemoveResults(this.insuranceProducts));

        for (InsuranceProduct product : this.insuranceProducts) {
            resettedResults.addAll(resetOrRemoveResults(product.getRiders()));
        }

        return resettedResults;

    }

    /**
     * For each product, resets its result graph, then for each cover both the cover's result graph
     * and its type of risk covered, in that order.
     */
    private Collection<AssessmentFactorRuleCoverResult> resetOrRemoveResults(Collection<InsuranceProduct> products) {
        Collection<AssessmentFactorRuleCoverResult> resettedResults = new ArrayList<>();
        for (InsuranceProduct product : products) {
            resettedResults.addAll(product.getResultGraph().resetResults());

            for (InsuranceCover cover : product.getInsuranceCovers()) {
                resettedResults.addAll(cover.getResultGraph().resetResults());
                resettedResults.addAll(cover.getTypeOfRiskCovered().resetResults());
            }
        }
        return resettedResults;
    }

    /**
     * The label is built with the profile's language and the given unique id, then appended;
     * getLabels returns this same list.
     */
    @Override
    public Label addLabel(LabelDescriptor labelDescriptor, String uniqueLabelId) {
        Label label = new LabelImpl(labelDescriptor, getLanguage(), uniqueLabelId);
        labels.add(label);
        return label;
    }

    @Override
    public List<Label> getLabels() {
        return labels;
    }

    /**
     * Removes an equal variable from variables only; it stays in nextVariables, requiredVariables
     * and usedAssessmentVariables if it is already there.
     */
    @Override
    public void unsetVariable(Variable<?> variable) {
        variables.remove(variable);
    }

    /**
     * Added straight into the set, so equal messages are kept once; unlike addMessage, subjects
     * are not updated.
     */
    @Override
    public void addMessages(Collection<Message> messages) {
        this.messages.addAll(messages);
    }

    /**
     * Filled by successful lookups, by queued next variables and by addUsedVariable; exposed
     * read-only and used to derive the unused variables.
     */
    private final Set<Variable<?>> usedAssessmentVariables = new HashSet<>();

    @Override
    public void addUsedVariable(Variable<?> variable) {
        usedAssessmentVariables.add(variable);
    }

    @Override
    public Collection<Variable<?>> getUsedAssessmentVariables() {
        return Collections.unmodifiableSet(usedAssessmentVariables);
    }

    /**
     * Guava's Sets.difference returns a live view, so the result follows later changes to
     * variables and to the used set.
     */
    @Override
    public Collection<Variable<?>> getUnusedAssessmentVariables() {
        return Sets.difference(variables, usedAssessmentVariables);
    }

    @Override
    public void addLabels(Collection<Label> labels) {
        this.labels.addAll(labels);
    }

    @Override
    public Collection<String> getInferredFactorsFromFlexRules() {
        return inferredFactorsFromFlexRules;
    }

    @Override
    public void inferAssessmentFactorFromFlexRule(String name) {
        inferredFactorsFromFlexRules.add(name);
    }

    /**
     * When an insurance product collection is set, only the collection deletes results, and the
     * product list is not walked.
     */
    @Override
    public void deleteResults() {
        if (getInsuranceProductCollection().isPresent()) {
            getInsuranceProductCollection().get().deleteResults();
        } else {
            for (InsuranceProduct product : getInsuranceProducts()) {
                product.deleteResults();
            }
        }
    }

    /**
     * Grows through addOrReplaceNextVariable and addRequiredVariable; the only removal in this
     * class is the replacement step, which adds the variable back at once.
     */
    private final Set<Variable<?>> requiredVariables = new HashSet<>();

    @Override
    public Collection<Variable<?>> getRequiredVariables() {
        // Read-only view over the live set.
        return Collections.unmodifiableSet(requiredVariables);
    }

    @Override
    public void addRequiredVariable(Variable<?> variable) {
        requiredVariables.add(variable);
    }

    /**
     * Absent when no factor of that name is stored; no repository lookup is made.
     */
    @Override
    public Optional<AssessmentFactor> getAssessmentFactor(String name) {
        return Optional.fromNullable(assessmentFactorMap.get(name));
    }

    /**
     * Delegates with OneUnit.ONE as the unit, no default unit and an empty list of available
     * units.
     */
    @Override
    @Deprecated
    public NumberVariable createNumberVariable(String variableName, AssessmentVariableContext context,
                                               int internalPrecision, int displayPrecision, RoundingMode roundingMode) {
        return createNumberVariable(variableName, context, internalPrecision, displayPrecision, roundingMode, OneUnit.ONE, null,
                Collections.emptyList());
    }

    @Override
    public NumberVariable createNumberVariable(String variableName, AssessmentVariableContext context,
            int internalPrecision, int displayPrecision, RoundingMode roundingMode, Unit unit, Unit defaultUnit,
            List<Unit> availableUnits) {
        NumberVariable var =
                repo.getVariable(context, variableName).as(NumberVariable.class);
        variables.add(var);
        return var;
    }

    /**
     * Resolves the variable the same way as createNumberVariable, but queues it instead of adding
     * it to variables.
     */
    @Override
    public NumberVariable addNextNumberVariable(String variableName, AssessmentVariableContext context,
            int internalPrecision, int displayPrecision, RoundingMode roundingMode, Unit unit, Unit defaultUnit,
            List<Unit> availableUnits) {
        NumberVariable var =
                repo.getVariable(context, variableName).as(NumberVariable.class);
        addOrReplaceNextVariable(var);
        return var;
    }

    @Override
    @Deprecated
    public NumberVariable addNextNumberVariable(String variableName, AssessmentVariableContext context,
                                                int internalPrecision, int displayPrecision, RoundingMode roundingMode) {
        return addNextNumberVariable(variableName, context, internalPrecision, displayPrecision, roundingMode, OneUnit.ONE, null,
                Collections.emptyList());
    }

    /**
     * The boolean result of the queueing is dropped; addNextVariables reports whether anything was
     * queued or replaced.
     */
    @Override
    public void addNextVariable(Variable<?> variable) {
        addOrReplaceNextVariable(variable);
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public Collection<Variable<?>> getCalculatedVariables() {
        return calculatedVariables;
    }

    /**
     * Copies the given collection, so later changes to the caller's collection do not reach this
     * profile; getCalculatedVariables returns the stored list itself.
     */
    @Override
    public void setCalculatedVariables(Collection<Variable<?>> variables) {
        calculatedVariables = new LinkedList<>(variables);
    }
}
