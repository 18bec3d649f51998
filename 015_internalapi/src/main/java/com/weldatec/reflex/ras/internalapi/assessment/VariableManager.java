/*
 * Declares the service that rules use to look up, read, create and constrain assessment variables.
 * Most lookups take the collection to search, the scope as an AssessmentVariableContext and a
 * variable id, so the caller decides which variable set is searched; one getVariable overload
 * omits the collection. Typed getters return a plain value or a value object for each variable
 * kind. The createOrUpdate methods return the typed variable for a scope and id, and the
 * constraint factories take a Require plus string arguments. It also builds calculation requests
 * and calculation variables that tie variables into the dependency graph.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.VariableCalculationRequest;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.util.Collection;
import java.util.Set;

public interface VariableManager {

    /**
     * exists, isSet and isInvalid share one signature: each answers a yes/no question about the
     * variable named by scope and id within the given collection.
     */
    boolean exists(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId);

    boolean isSet(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId);

    /**
     * The arguments match the parts of a VariableGraphDependency edge (graph context, child node,
     * index, token). They also carry the scope to resolve in, two flags named for requiring a
     * correct value and forcing recalculation, and whether this is the root request.
     */
    VariableCalculationRequest createVariableCalculationRequest(AssessmentVariableContext scope, String token,
                                                               boolean requireCorrectValue,
                                                               boolean enforceRecalculation,
                                                               VariableGraphContext context, VariableGraphNode child,
                                                               String index, boolean isRootRequest);

    boolean isInvalid(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId);

    /**
     * There are two overloads: this one searches the given collection, while the next resolves
     * from the scope and id alone.
     */
    Variable<?> getVariable(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId);

    Variable<?> getVariable(AssessmentVariableContext scope, String variableId);

    /**
     * Every typed getter ends with variadic forwardMembers, so callers may leave that argument out
     * entirely.
     */
    Boolean getBooleanValue(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId,
                           String... forwardMembers);

    DateValue getDateValue(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId,
                          String... forwardMembers);

    NumberValue getNumberValue(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId,
                              String... forwardMembers);

    String getStringValue(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId,
                         String... forwardMembers);

    /**
     * Single selection yields one String, while multi selection yields a Set of Strings.
     */
    String getSingleSelectionValue(Collection<Variable<?>> variables, AssessmentVariableContext scope, String variableId,
                                  String... forwardMembers);

    Set<String> getMultiSelectionValue(Collection<Variable<?>> variables, AssessmentVariableContext scope,
                                      String variableId, String... forwardMembers);

    /**
     * Each createOrUpdate method takes the scope, the id and a value of the matching type, and
     * returns the typed variable; the multi-selection form takes a Set of values.
     */
    NumberVariable createOrUpdateNumberVariable(AssessmentVariableContext scope, String variableId, NumberValue value);

    BooleanVariable createOrUpdateBooleanVariable(AssessmentVariableContext scope, String variableId, Boolean value);

    StringVariable createOrUpdateStringVariable(AssessmentVariableContext scope, String variableId, String value);

    DateVariable createOrUpdateDateVariable(AssessmentVariableContext scope, String variableId, DateValue value);

    SingleSelectionVariable createOrUpdateSingleSelectionVariable(AssessmentVariableContext scope, String variableId,
                                                                 String value);

    MultipleSelectionVariable createOrUpdateMultiSelectionVariable(AssessmentVariableContext scope, String variableId,
                                                                  Set<String> values);

    Label createLabel(String labelId, String text);

    StructuringFormGroup createStructuringFormGroup(final String formGroupName, final AssessmentVariableContext context);

    /**
     * Every constraint factory takes a Require first and receives its remaining arguments as plain
     * strings, whatever variable type it constrains.
     */
    NumberVariableConstraints createNumberVariableConstraints(Require requirements, String... bounds);

    DateVariableConstraints createDateVariableConstraints(Require requirements, String... bounds);

    AssessmentFactorSearchVariableConstraints createAssessmentFactorSearchVariableConstraints(Require requirements,
                                                                                              String... answers);

    ListVariableConstraints createListVariableConstraints(Require requirements, String... answers);


    StringVariableConstraints createStringVariableConstraints(Require requirements, String...stringLengths);
    
    MultiSelectionVariableConstraints createMultiSelectionVariableConstraints(Require requirements, String...stringLengths);

    /**
     * Returns a RequireBuilder; the constraint factories above take a Require as their first
     * argument.
     */
    RequireBuilder newRequireBuilder();

    /**
     * Member context is passed as varargs here and in getMemberVariable below, while
     * CalculationVariable exposes it as a single String.
     */
    CalculationVariable createCalculationVariable(Collection<Variable<?>> actualVariables,
                                                 AssessmentVariableContext scope, String variableId,
                                                 String... memberContext);

    boolean isSkipAddingAnswerAsFactor(Variable<?> variable);

    Variable<?> getMemberVariable(Variable<?> variable, String... memberContext);

}
