/*
 * Reads, resolves and updates assessment variables for the rule engine, using the knowledge base
 * descriptor as the source of each variable's data type. Read methods search a caller-supplied
 * collection by name and scope, optionally descend a member path through structures and lists, and
 * return the raw value or a number or date value built with the data type's precision, rounding
 * and unit. Write methods fetch the variable from the repository and store the given value,
 * rounding dates first. Constraint factories pair a variable reference with message descriptors
 * looked up by member name. The masterdata, language, value factory and repository are all set
 * through setters, and they must be set before the methods that dereference them are called.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.Pair;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.RequireBuilder;
import com.weldatec.reflex.ras.internalapi.assessment.ScopedVariableId;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
import com.weldatec.reflex.ras.internalapi.assessment.VariableManager;
import com.weldatec.reflex.ras.internalapi.assessment.context.CalculationVariable;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.VariableCalculationRequest;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.LabelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractSimpleDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorSearchDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.FormGroupDescriptor;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.ValueFactory;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.NumberValueImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AssessmentFactorSearchVariableConstraintsImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DateVariableConstraintsImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DroolsVariableCalculationRequest;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.ListVariableConstraintsImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.MultipleSelectionVariableConstraintsImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.NumberVariableConstraintsImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StringVariableConstraintsImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance for each lookup, so the setter-injected
 * masterdata and language are not shared between callers.
 */
@Component
@Scope("prototype")
public class DroolsVariableManager implements VariableManager {

    /**
     * Only getValue uses this, to build date values, so it must be set before any date variable is
     * read.
     */
    private ValueFactory valueFactory;

    /**
     * Backs getVariable(scope, name), every createOrUpdate method and the Require-based data type
     * lookup.
     */
    private InternalApiRepository repo;

    /**
     * Passed through unchanged to labels, structuring form groups and every constraint object
     * created here.
     */
    private String language;

    /**
     * Supplies data types, the calculated flag, labels, form groups and message descriptors, and
     * almost every method dereferences it.
     */
    private KnowledgeBaseDescriptor masterdata;

    public void setMasterdata(KnowledgeBaseDescriptor masterdata) {
        this.masterdata = masterdata;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    @Override
    public boolean exists(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name) {
        // A variable counts as existing only if both its name and its context equal the arguments;
        // a match on name alone in another scope is not enough.
        return findVariable(variables, scope, name) != null;
    }

    @Override
    public boolean isSet(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name) {
        // A variable that is missing and one that exists without a value both return false.
        Variable<?> variable = findVariable(variables, scope, name);
        return variable != null && variable.isValueSet();
    }

    @Override
    public VariableCalculationRequest createVariableCalculationRequest(AssessmentVariableContext variableScope, String variableName, boolean returnToClients, boolean optional, VariableGraphContext parentContext, VariableGraphNode parentNode, String parentPrefix, boolean forceQuestion) {
        // This guard lets a rule that asks for a calculation of a variable the knowledge base does
        // not mark as calculated fail fast, instead of producing a request.
        if (isCalculatedVariable(variableName)) {
            return new DroolsVariableCalculationRequest(variableScope, variableName, returnToClients, optional, parentContext, parentNode, parentPrefix, forceQuestion);
        } else {
            throw new IllegalStateException("Error in drools rendering: " + variableName + " was requested as calculated variable but is not defined calculated in KB");
        }
    }

    private boolean isCalculatedVariable(String variableName) {
        AssessmentVariableDescriptor assessmentVariable = masterdata.getAssessmentVariable(variableName);
        return assessmentVariable.isCalculated();
    }

    @Override
    public boolean isInvalid(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name) {
        // Unlike isSet, this goes through getVariable, so a missing variable throws an
        // IllegalStateException instead of returning a boolean.
        Variable<?> variable = getVariable(variables, scope, name);
        return !variable.isValid();
    }

    @Override
    public Boolean getBooleanValue(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, String... member) {
        // The varargs member path is forwarded to getValue, which descends into structure members
        // or list elements before reading.
        return getValue(variables, scope, name, Boolean.class, member);
    }

    @Override
    public DateValue getDateValue(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, String... member) {
        return getValue(variables, scope, name, DateValue.class, member);
    }


    /**
     * Any literal other than DOWN and UP becomes DateRounding.UNKNOWN instead of failing.
     */
    private DateRounding map(DateDataTypeDescriptor.RoundingMode roundingMode) {
        switch (roundingMode) {
            case DOWN:
                return DateRounding.DOWN;
            case UP:
                return DateRounding.UP;
            default:
                return DateRounding.UNKNOWN;
        }
    }

    /**
     * Each accepted literal maps to the DatePrecision constant with the same name, so both enums
     * must keep matching names or valueOf throws; any other literal throws IllegalStateException.
     */
    private DatePrecision map(DateDataTypeDescriptor.Precision precision) {
        switch (precision) {
            case DAY:
						return DatePrecision.valueOf(precision.name());
            case HOUR:
						return DatePrecision.valueOf(precision.name());
            case MINUTE:
						return DatePrecision.valueOf(precision.name());
            case MONTH:
						return DatePrecision.valueOf(precision.name());
            case YEAR:
						return DatePrecision.valueOf(precision.name());
            default:
                throw new IllegalStateException(String.format("Cannot map date precision literal '%s'", precision));
        }
    }

    @Override
    public NumberValue getNumberValue(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, String... member) {
        return getValue(variables, scope, name, NumberValue.class, member);
    }

    @Override
    public String getSingleSelectionValue(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, String... member) {
        // Single selections and plain strings are both returned as the raw String value through
        // the final branch of getValue.
        return getValue(variables, scope, name, String.class, member);
    }

    @Override
    public Set<String> getMultiSelectionValue(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, String... member) {
        // The raw Set class is passed, so the element type is not checked at runtime.
        return getValue(variables, scope, name, Set.class, member);
    }

    @Override
    public String getStringValue(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, String... member) {
        return getValue(variables, scope, name, String.class, member);
    }

    /**
     * Resolves the named variable in the collection, walks the member path, and then builds the
     * value according to the reached data type; clazz.cast throws ClassCastException on a type
     * mismatch but lets null through.
     */
    private <T> T getValue(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, Class<T> clazz, String... indices) {
        Variable<?> variable = getVariable(variables, scope, name);
        // The data type comes from the top-level variable's name, and member types are then read
        // from the descriptor tree, not from the names of the member variables.
        AbstractDataTypeDescriptor dataType = this.masterdata.getAssessmentVariable(variable.getName()).getDataType();

        Pair<Variable<?>, AbstractDataTypeDescriptor> variableWithType = determinMemberAndMemberType(variable, dataType, indices);
        variable = variableWithType.getFirst();
        dataType = variableWithType.getSecond();

        Object value;
        if (dataType instanceof NumberDataTypeDescriptor) {
            NumberVariable numberVariable = (NumberVariable) variable;
            Unit unit = numberVariable.getUnit();
            // When the variable carries OneUnit.ONE, the data type's unit is used instead; any
            // other unit on the variable takes precedence over the descriptor.
            if (unit.equals(OneUnit.ONE)) {
                unit = ((NumberDataTypeDescriptor) dataType).getUnit();
            }

            // An unset number yields null rather than a wrapper, and internal precision and
            // rounding always come from the data type.
            value = numberVariable.getValue() == null ?
                    null : new NumberValueImpl(numberVariable.getValue(),
                    ((NumberDataTypeDescriptor) dataType).getInternalPrecision(),
                    ((NumberDataTypeDescriptor) dataType).getRoundingMode(),
                    unit);
        } else if (dataType instanceof DateDataTypeDescriptor) {
            DateVariable dateVariable = (DateVariable) variable;
            DateDataTypeDescriptor dateType = (DateDataTypeDescriptor) dataType;

            // Both settings are mapped before the null check, so a precision literal that cannot
            // be mapped throws even when the date is unset.
            DatePrecision precision = map(dateType.getPrecision());
            DateRounding roundingMode = map(dateType.getRoundingMode());
            value = dateVariable.getValue() == null ?
                    null : valueFactory.createDateValue(dateVariable.getValue(), dateVariable.getTimeZone(), precision, roundingMode);
        } else {
            // Booleans, strings, selection sets and any other type are returned as the variable's
            // raw value.
            value = variable.getValue();
        }

        return clazz.cast(value);
    }

    /**
     * Walks the given member path through structure members and list elements and returns the
     * reached variable together with its data type.
     */
    private Pair<Variable<?>, AbstractDataTypeDescriptor> determinMemberAndMemberType(Variable<?> originVariable, AbstractDataTypeDescriptor originDataType, String[] indices) {
        // With indices {"items", "2", "name"}, the walk goes to struct member items, then list
        // element 2, then struct member name, while member accumulates "items[2].name" for error
        // messages.
        Variable<?> variable = originVariable;
        AbstractDataTypeDescriptor dataType = originDataType;
        StringBuilder member = new StringBuilder();
        // An empty index array skips the loop and returns the origin variable and data type
        // unchanged.
        for (String index : indices) {
            if (dataType instanceof StructureDataTypeDescriptor) {
                StructVariable structVariable = (StructVariable) variable;
                // A dot is inserted only between segments, so the first member name has no leading
                // separator.
                member.append(member.length() == 0 ? index : ("." + index));
                if (!structVariable.getValue().containsKey(index)) {
                    throw new IllegalArgumentException(String.format("Variable %s has no member %s", variable.getName(), member.toString()));
                }
                //noinspection unchecked
                variable = structVariable.getValue().get(index);
                // The member's descriptor is looked up under the same key as the member variable,
                // which keeps the variable and its type in step.
                dataType = ((StructureDataTypeDescriptor) dataType).getAssessmentVariables().get(index).getDataType();
            } else if (dataType instanceof ListDataTypeDescriptor) {
                ListVariable listVariable = (ListVariable) variable;
                // "prototype" addresses the list's element template instead of an element
                if (index.equals("prototype")) {
                    // The prototype segment is not added to member, so error messages for deeper
                    // segments leave it out.
                    variable = listVariable.getPrototype();
                    dataType = ((ListDataTypeDescriptor) dataType).getPrototype().getDataType();
                } else {
                    member.append("[" + index + "]");
                    try {
                        // A non-numeric index raises NumberFormatException, which is rethrown as
                        // IllegalArgumentException with the cause attached; the out-of-range
                        // exception thrown below is not caught here because the catch only matches
                        // NumberFormatException.
                        int i = Integer.parseInt(index);
                        // For a list of size 3, only "0", "1" and "2" are accepted, and "3" or
                        // "-1" throw.
                        if (0 <= i && i < listVariable.getValue().size()) {
                            variable = listVariable.getValue().get(i);
                            dataType = ((ListDataTypeDescriptor) dataType).getPrototype().getDataType();
                        } else {
                            throw new IllegalArgumentException(String.format("Variable %s has no element %s", variable.getName(), member.toString()));
                        }
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(String.format("Variable %s is of type list and therefore member %s must be numeric", variable.getName(), member.toString()), e);
                    }
                }
            } else {
                // Any remaining index on a simple type fails; for example, path {"total", "x"}
                // throws here if total is a number.
                throw new IllegalArgumentException(String.format("Variable %s isn't of type structure or list and cannot have member %s", variable.getName(), member.toString()));
            }
        }
        return new Pair(variable, dataType);
    }

    @Override
    public Variable<?> getVariable(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name) {
        // The message lists the whole collection to help diagnose scope or name mismatches.
        Variable<?> variable = findVariable(variables, scope, name);
        if (variable == null) {
            throw new IllegalStateException("Variable '" + toString(scope, name) + "' not found. Available: " + variables);
        }
        return variable;
    }

    @Override
    public Variable<?> getVariable(AssessmentVariableContext scope, String name) {
        // Bypasses any caller collection and asks the repository directly.
        return repo.getVariable(scope, name);
    }

    /**
     * A linear scan where the first element matching both name and context wins; later duplicates
     * are ignored, and null is returned when nothing matches.
     */
    private Variable<?> findVariable(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name) {
        Variable<?> found = null;
        for (Variable<?> variable : variables) {
            if (variable.getName().equals(name) && variable.getContext().equals(scope)) {
                found = variable;
                break;
            }
        }
        return found;
    }

    /**
     * Formats the scope and name through ScopedVariableId, so error messages identify the variable
     * the same way the rest of the engine does.
     */
    private String toString(AssessmentVariableContext scope, String name) {
        return new ScopedVariableId(scope, name).toString();
    }

    public void setValueFactory(ValueFactory valueFactory) {
        this.valueFactory = valueFactory;
    }

    @Override
    public NumberVariable createOrUpdateNumberVariable(AssessmentVariableContext scope, String name, NumberValue value) {
        // A null value leaves the existing value untouched, and only value.getValue() is written;
        // this method copies no other property of the NumberValue onto the variable.
        NumberVariable numberVariable = repo.getVariable(scope, name).as(NumberVariable.class);
        if (value != null) {
            numberVariable.setValue(value.getValue());
        }

        return numberVariable;
    }

    @Override
    public BooleanVariable createOrUpdateBooleanVariable(AssessmentVariableContext scope, String name, Boolean value) {
        // As with the other createOrUpdate methods, the repository variable is always returned,
        // and null means keep the current value.
        BooleanVariable booleanVariable = repo.getVariable(scope, name).as(BooleanVariable.class);
        if (value != null) {
            booleanVariable.setValue(value);
        }

        return booleanVariable;
    }

    @Override
    public StringVariable createOrUpdateStringVariable(AssessmentVariableContext scope, String name, String value) {
        StringVariable stringVariable = repo.getVariable(scope, name).as(StringVariable.class);
        if (value != null) {
            stringVariable.setValue(value);
        }

        return stringVariable;
    }

    @Override
    public SingleSelectionVariable createOrUpdateSingleSelectionVariable(AssessmentVariableContext scope, String name, String value) {
        SingleSelectionVariable singleSelectionVariable = repo.getVariable(scope, name).as(SingleSelectionVariable.class);
        if (value != null) {
            singleSelectionVariable.setValue(value);
        }

        return singleSelectionVariable;
    }

    @Override
    public MultipleSelectionVariable createOrUpdateMultiSelectionVariable(AssessmentVariableContext scope, String name, Set<String> value) {
        MultipleSelectionVariable multipleSelectionVariable = repo.getVariable(scope, name).as(MultipleSelectionVariable.class);
        if (value != null) {
            multipleSelectionVariable.setValue(value);
        }

        return multipleSelectionVariable;
    }

    @Override
    public DateVariable createOrUpdateDateVariable(AssessmentVariableContext scope, String name, DateValue value) {
        // The data type lookup and precision mapping run before the null check, so a variable that
        // is not a date type throws even when no value is given.
        DateDataTypeDescriptor dataType = getDateDataType(name);

        DatePrecision precision = this.map(dataType.getPrecision());
        DateRounding roundingMode = this.map(dataType.getRoundingMode());

        Variable<?> variable = repo.getVariable(scope, name);
        DateVariable dateVariable = variable.as(DateVariable.class);
        if (value != null) {
            // The value is rounded to the knowledge base precision before storing, and the rounded
            // value's time zone is stored alongside its value.
            DateValue roundedValue = value.roundTo(precision, roundingMode);
            dateVariable.setTimeZone(roundedValue.getTimeZone());
            dateVariable.setValue(roundedValue.getValue());
        }

        return dateVariable;
    }

    private DateDataTypeDescriptor getDateDataType(String variableName) {
        return this.getDataType(variableName, DateDataTypeDescriptor.class);
    }

    /**
     * A descriptor of class clazz or of a subclass passes; anything else throws
     * IllegalStateException naming the expected type.
     */
    private <D extends AbstractSimpleDataTypeDescriptor> D getDataType(String variableName, Class<D> clazz) {
        AbstractDataTypeDescriptor dataType = masterdata.getAssessmentVariable(variableName).getDataType();
        if (!clazz.isAssignableFrom(dataType.getClass())) {
            throw new IllegalStateException(String.format("The variable '%s' should be of type '%s'", variableName, clazz.getSimpleName()));
        }
        return clazz.cast(dataType);
    }

    /**
     * Resolves the variable through the repository, not through a collection, then walks the
     * member context to find the type it must check.
     */
    private <D extends AbstractSimpleDataTypeDescriptor> D getDataType(Class<D> clazz, Require variableRef, String... memberContext) {
        Variable<?> variable = getVariable(variableRef.getScope(), variableRef.getName());
        AbstractDataTypeDescriptor dataType;
        // ArrayUtils.isEmpty treats both null and a zero-length array as having no member context.
        if (ArrayUtils.isEmpty(memberContext)) {
            dataType = getAssessmentVariableDescriptor(variable).getDataType();
        } else {
            dataType = determinMemberAndMemberType(variable, getAssessmentVariableDescriptor(variable).getDataType(), memberContext).getSecond();
        }

        if (!clazz.isAssignableFrom(dataType.getClass())) {
            String variableRefInfo = variableRef.getName();

            if (!ArrayUtils.isEmpty(memberContext)) {
                // The member context is appended only when it is present, so the error message
                // shows the path that was actually walked.
                variableRefInfo += " (member context: " + Arrays.toString(memberContext) + ")";
            }

            throw new IllegalStateException("Illegal data type for variable " + variableRefInfo + ". Expected " + clazz.getSimpleName() + " but was " + dataType.getClass().getSimpleName());
        }
        return clazz.cast(dataType);
    }

    @Override
    public Label createLabel(String name, String uniqueLabelId) {
        // The unique label id is passed through to the label together with the configured
        // language.
        LabelDescriptor labelDescriptor = this.masterdata.getLabelDescriptor(name);
        return new LabelImpl(labelDescriptor, language, uniqueLabelId);
    }

    public StructuringFormGroup createStructuringFormGroup(String name, AssessmentVariableContext context) {
        FormGroupDescriptor formGroupDescriptor = this.masterdata.getFormGroup(name);
        // The given context is handed to the form group as is, alongside the configured language.
        return new StructuringFormGroupImpl(formGroupDescriptor, this.language, context);
    }

    public NumberVariableConstraints createNumberVariableConstraints(Require variable, String... context) {
        // The message owner is the last context segment, or the variable name when the context is
        // empty; for example, context {"items", "0", "amount"} gives "amount".
        String name = Iterables.getLast(Arrays.asList(context), variable.getName());
        MessageDescriptor minValueDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MinValueNotReached");
        MessageDescriptor maxValueDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MaxValueExceeded");
        // The data type check uses the repository, so this throws if the referenced variable or
        // member path does not resolve there.
        NumberDataTypeDescriptor dataTypeDescriptor = getDataType(NumberDataTypeDescriptor.class, variable, context);

        // The context array is copied into a new LinkedList, so the constraint object does not
        // share the varargs array.
        return new NumberVariableConstraintsImpl(variable, new LinkedList<>(Arrays.asList(context)), dataTypeDescriptor, minValueDescriptor, maxValueDescriptor, language);
    }

    public DateVariableConstraints createDateVariableConstraints(Require variableRef, String... context) {
        String name = Iterables.getLast(Arrays.asList(context), variableRef.getName());
        MessageDescriptor minValueDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MinValueNotReached");
        MessageDescriptor maxValueDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MaxValueExceeded");
        // The same type check as for numbers applies, so a member that is not a date type throws
        // IllegalStateException before any constraint is built.
        DateDataTypeDescriptor dataTypeDescriptor = getDataType(DateDataTypeDescriptor.class, variableRef, context);

        return new DateVariableConstraintsImpl(variableRef, new LinkedList<>(Arrays.asList(context)), dataTypeDescriptor, minValueDescriptor, maxValueDescriptor, language);
    }

    public AssessmentFactorSearchVariableConstraints createAssessmentFactorSearchVariableConstraints(Require variableRef, String... context) {
        String name = Iterables.getLast(Arrays.asList(context), variableRef.getName());
        MessageDescriptor minFactorCountDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MinFactorCountNotReached");
        MessageDescriptor maxFactorCountDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MaxFactorCountExceeded");

        // Unlike the number and date factories, this one and the list factory do no data type
        // check on the referenced variable.
        return new AssessmentFactorSearchVariableConstraintsImpl(variableRef, new LinkedList<>(Arrays.asList(context)), minFactorCountDescriptor, maxFactorCountDescriptor, language);
    }

    public ListVariableConstraints createListVariableConstraints(Require variable, String... context) {
        String name = Iterables.getLast(Arrays.asList(context), variable.getName());
        MessageDescriptor minSizeDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MinSizeNotReached");
        MessageDescriptor maxSizeDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MaxSizeExceeded");

        return new ListVariableConstraintsImpl(variable, new LinkedList<>(Arrays.asList(context)), minSizeDescriptor, maxSizeDescriptor, language);
    }

    public StringVariableConstraints createStringVariableConstraints(Require variable, String... context) {
        String name = Iterables.getLast(Arrays.asList(context), variable.getName());
        // Three message descriptors are looked up, one each for a regex mismatch and for the
        // minimum and maximum length limits.
        MessageDescriptor regexDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_DoesNotMatchRegex");
        MessageDescriptor minLengthDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MinLengthNotReached");
        MessageDescriptor maxLengthDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_MaxLengthExceeded");

        return new StringVariableConstraintsImpl(variable, new LinkedList<>(Arrays.asList(context)), regexDescriptor, minLengthDescriptor, maxLengthDescriptor, language);
    }

    private MessageDescriptor getMessageDescriptor(String name, String constraintType) {
        // The key joins name and constraint type with a slash, for example
        // "amount/Technical_AssessmentVariable_MinValueNotReached".
        return this.masterdata.getMessageDescriptor(name + "/" + constraintType);
    }

    public MultiSelectionVariableConstraints createMultiSelectionVariableConstraints(Require variable, String... context) {
        String name = Iterables.getLast(Arrays.asList(context), variable.getName());
        // Only one message is looked up here, for selections that combine an exclusive option with
        // other options.
        MessageDescriptor exclusiveOptionViolationMessageDescriptor = getMessageDescriptor(name, "Technical_AssessmentVariable_ExclusiveOptionCombined");

        return new MultipleSelectionVariableConstraintsImpl(variable, new LinkedList<>(Arrays.asList(context)), exclusiveOptionViolationMessageDescriptor, language);
    }

    @Override
    public RequireBuilder newRequireBuilder() {
        return new DroolsRequire.Builder();
    }

    public void setInternalApiRepository(InternalApiRepository repo) {
        this.repo = repo;
    }

    public CalculationVariable createCalculationVariable(Collection<Variable<?>> variables,AssessmentVariableContext scope, String name, String... memberContext) {
        // A missing variable throws, and the member context is passed on unresolved rather than
        // walked here.
        Variable<?> variable = getVariable(variables,scope, name);
        return new CalculationVariableImpl(variable, memberContext);
    }

    @Override
    public boolean isSkipAddingAnswerAsFactor(Variable<?> variable) {
        // Only factor-search data types consult the variable's own flag; every other type returns
        // false.
        AbstractDataTypeDescriptor dataType = this.masterdata.getAssessmentVariable(variable.getName()).getDataType();
        if (dataType instanceof AssessmentFactorSearchDataTypeDescriptor) {
            AssessmentFactorSearchVariable searchVariable = (AssessmentFactorSearchVariable) variable;
            return searchVariable.isSkipAddingAnswerAsFactor();
        }
        return false;
    }

    @Override
    public Variable<?> getMemberVariable(Variable<?> variable, String... memberContext) {
        // Uses the same path walk as getValue, so an empty member context returns the variable
        // itself, and a bad path throws IllegalArgumentException.
        return determinMemberAndMemberType(variable, getAssessmentVariableDescriptor(variable).getDataType(), memberContext).getFirst();
    }

    private AssessmentVariableDescriptor getAssessmentVariableDescriptor(Variable<?> variable) {
        // The lookup is by the variable's name only, so variables with the same name share a
        // descriptor whatever their scope.
        return this.masterdata.getAssessmentVariable(variable.getName());
    }
}
