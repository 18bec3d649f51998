package com.weldatec.reflex.ras.api.assessment.variable.instance;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.api.common.RASRuntimeException;

import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Factory for creating {@link AssessmentVariableInstance} instances for all available variable types.
 */
public final class AssessmentVariableInstanceFactory {
    /**
     * Static methods only; the class is never instantiated.
     */
    private AssessmentVariableInstanceFactory() {

    }

    /**
     * Creates a new Boolean variable instance for the specified variable id with the specified value.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param value      The actual value the instance represent.
     */
    public static BooleanAssessmentVariableInstance createBooleanVariable(String variableId, Scope scope, Boolean value) {

        // Each String overload wraps the id in an AssessmentVariableId and delegates, so both
        // entry points build the same kind of instance.
        return createBooleanVariable(new AssessmentVariableId(variableId), scope, value);
    }

    /**
     * Creates a new Boolean variable instance for the specified variable id with the specified value.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param value                The actual value the instance represent.
     */
    public static BooleanAssessmentVariableInstance createBooleanVariable(AssessmentVariableId assessmentVariableId,
                                                                          Scope scope,
                                                                          Boolean value) {

        return new BooleanAssessmentVariableInstance(assessmentVariableId, scope, value);
    }

    /**
     * Creates a new Number variable instance for the specified variable id with the specified value.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param value      The actual value the instance represent.
     */
    public static NumberVariableInstance createNumberVariable(String variableId, Scope scope, BigDecimal value) {

        return createNumberVariable(new AssessmentVariableId(variableId), scope, value);
    }

    /**
     * Creates a new Number variable instance for the specified variable id with the specified value.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param value                The actual value the instance represent.
     */
    public static NumberVariableInstance createNumberVariable(AssessmentVariableId assessmentVariableId,
                                                              Scope scope,
                                                              BigDecimal value) {

        return new NumberVariableInstance(assessmentVariableId, scope, value);
    }

    /**
     * Creates a new Number variable instance for the specified variable id with the specified value and unit.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param value      The actual value the instance represent.
     * @param unit       The unit of the value or {@code null} if no unit should be set.
     */
    public static NumberWithUnitVariableInstance createNumberVariableWithUnit(String variableId,
                                                                              Scope scope,
                                                                              BigDecimal value,
                                                                              String unit) {

        return createNumberVariableWithUnit(new AssessmentVariableId(variableId), scope, value, unit);
    }

    /**
     * Creates a new Number variable instance for the specified variable id with the specified value and unit.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param value                The actual value the instance represent.
     * @param unit                 The unit of the value or {@code null} if no unit should be set.
     */
    public static NumberWithUnitVariableInstance createNumberVariableWithUnit(AssessmentVariableId assessmentVariableId,
                                                                              Scope scope,
                                                                              BigDecimal value,
                                                                              String unit) {

        return new NumberWithUnitVariableInstance(assessmentVariableId, scope, value, unit);
    }

    /**
     * Creates a new Date variable instance for the specified variable id with the specified value.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param value      The actual value the instance represent or {@code null} if no value should be set.
     */
    public static DateAssessmentVariableInstance createDateVariable(String variableId, Scope scope, ZonedDateTime value) {

        return createDateVariable(new AssessmentVariableId(variableId), scope, value);
    }

    /**
     * Creates a new Date variable instance for the specified variable id with the specified value.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param value                The actual value the instance represent or {@code null} if no value should be set.
     */
    public static DateAssessmentVariableInstance createDateVariable(AssessmentVariableId assessmentVariableId,
                                                                    Scope scope,
                                                                    ZonedDateTime value) {

        return new DateAssessmentVariableInstance(assessmentVariableId, scope, value);
    }

    /**
     * Creates a new variable instance {@link SingleSelectionVariableInstance} for the specified variable id and the
     * specified selection option.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param value      The actual value the instance represent.
     */
    public static SingleSelectionVariableInstance createSingleSelectionVariable(String variableId,
                                                                                Scope scope,
                                                                                SelectionOption value) {

        return createSingleSelectionVariable(new AssessmentVariableId(variableId), scope, value);
    }

    /**
     * Creates a new variable instance {@link SingleSelectionVariableInstance} for the specified variable id and the
     * specified selection option.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param value                The actual value the instance represent.
     */
    public static SingleSelectionVariableInstance createSingleSelectionVariable(AssessmentVariableId assessmentVariableId,
                                                                                Scope scope,
                                                                                SelectionOption value) {

        return new SingleSelectionVariableInstance(assessmentVariableId, scope, value);
    }

    /**
     * Creates a new variable instance {@link MultipleSelectionVariableInstance} for the specified variable id and the
     * specified options.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param values     The actual values the instance represents.
     */
    public static MultipleSelectionVariableInstance createMultipleSelectionVariable(String variableId,
                                                                                    Scope scope,
                                                                                    SelectionOption... values) {

        // Passing a null array is not rejected here; the instance would then hold null and report
        // no value.
        return createMultipleSelectionVariable(new AssessmentVariableId(variableId), scope, values);
    }

    /**
     * Creates a new variable instance {@link MultipleSelectionVariableInstance} for the specified variable id and the
     * specified options.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param values               The actual values the instance represents.
     */
    public static MultipleSelectionVariableInstance createMultipleSelectionVariable(AssessmentVariableId assessmentVariableId,
                                                                                    Scope scope,
                                                                                    SelectionOption... values) {

        return new MultipleSelectionVariableInstance(assessmentVariableId, scope, values);
    }

    /**
     * Creates a new variable instance {@link StringVariableInstance} for the specified variable id.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param value      The actual value the instance represents or {@code null} if no value should be set.
     */
    public static StringVariableInstance createStringVariable(String variableId, Scope scope, String value) {

        return createStringVariable(new AssessmentVariableId(variableId), scope, value);
    }

    /**
     * Creates a new variable instance {@link StringVariableInstance} for the specified variable id.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param value                The actual value the instance represents or {@code null} if no value should be set.
     */
    public static StringVariableInstance createStringVariable(AssessmentVariableId assessmentVariableId,
                                                              Scope scope,
                                                              String value) {

        return new StringVariableInstance(assessmentVariableId, scope, value);
    }

    /**
     * Creates a new variable instance of {@link AssessmentFactorSearchVariableInstance}.
     *
     * @param variableId               The variable id.
     * @param scope                    The scope which this variable is associated with.
     * @param assessmentFactorReferences The actual values the instance represents or {@code null} if no value should be set.
     */
    public static AssessmentFactorSearchVariableInstance createAssessmentFactorSearchVariableInstance(String variableId,
                                                                                                      Scope scope, List<AssessmentFactorReference> assessmentFactorReferences) {

        // The list is passed on as given, without a copy, so later changes to it show through the
        // instance.
        return new AssessmentFactorSearchVariableInstance(new AssessmentVariableId(variableId),
                scope,
                assessmentFactorReferences);
    }

    /**
     * Creates a new variable instance of {@link AssessmentFactorSearchVariableInstance}.
     *
     * @param assessmentVariableId         The variable id.
     * @param scope                        The scope which this variable is associated with.
     * @param assessmentFactorReferences   The actual values the instance represents or {@code null} if no value should be set.
     */
    public static AssessmentFactorSearchVariableInstance createAssessmentFactorSearchVariableInstance(
            AssessmentVariableId assessmentVariableId,
            Scope scope,
            List<AssessmentFactorReference> assessmentFactorReferences) {

        return new AssessmentFactorSearchVariableInstance(assessmentVariableId, scope, assessmentFactorReferences);
    }

    /**
     * Creates a new variable instance of {@link AssessmentFactorSearchVariableInstance}.
     *
     * @param variableId               The variable id.
     * @param scope                    The scope which this variable is associated with.
     * @param assessmentFactorReferences The actual values the instance represents or {@code null} if no value should be set.
     */
    public static AssessmentFactorSearchVariableInstance createAssessmentFactorSearchVariableInstance(String variableId,
            Scope scope, AssessmentFactorReference... assessmentFactorReferences) {

        // Passing null as the varargs array gives an empty list rather than null, and hasValue
        // still reports false.
        return createAssessmentFactorSearchVariableInstance(variableId,
                scope,
                (assessmentFactorReferences != null) ? Arrays.asList(assessmentFactorReferences)
                        : Collections.<AssessmentFactorReference>emptyList());
    }

    /**
     * Creates a new variable instance of {@link AssessmentFactorSearchVariableInstance}.
     *
     * @param assessmentVariableId         The variable id.
     * @param scope                        The scope which this variable is associated with.
     * @param assessmentFactorReferences   The actual values the instance represents or {@code null} if no value should be set.
     */
    public static AssessmentFactorSearchVariableInstance createAssessmentFactorSearchVariableInstance(
            AssessmentVariableId assessmentVariableId,
            Scope scope,
            AssessmentFactorReference... assessmentFactorReferences) {

        // Same null handling as the String overload, written out so the list type is inferred
        // without an explicit type argument.
        List<AssessmentFactorReference> values;
        if (assessmentFactorReferences != null) {
            values = Arrays.asList(assessmentFactorReferences);
        } else {
            values = Collections.emptyList();
        }

        return createAssessmentFactorSearchVariableInstance(assessmentVariableId, scope, values);
    }

    /**
     * Creates a new variable instance {@link ListVariableInstance}.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param listValues List containing the values of this list.
     */
    public static ListVariableInstance createListVariableInstance(String variableId,
                                                                  Scope scope,
                                                                  List<? extends AssessmentVariableInstance<?>> listValues) {

        // A null list is turned into an empty list by the ListVariableInstance constructor.
        return createListVariableInstance(new AssessmentVariableId(variableId), scope, listValues);
    }

    /**
     * Creates a new variable instance {@link ListVariableInstance}.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param listValues           List containing the values of this list.
     */
    public static ListVariableInstance createListVariableInstance(AssessmentVariableId assessmentVariableId,
                                                                  Scope scope,
                                                                  List<? extends AssessmentVariableInstance<?>> listValues) {

        return new ListVariableInstance(assessmentVariableId, scope, listValues);
    }

    /**
     * Creates a new variable instance {@link StructVariableInstance}.
     *
     * @param variableId The variable id.
     * @param scope      The scope which this variable is associated with.
     * @param members    {@link Map} containing the structure members mapped by their id.
     */
    public static StructVariableInstance createStructVariableInstance(String variableId,
                                                                      Scope scope,
                                                                      Map<String, ? extends AssessmentVariableInstance<?>> members) {

        // The members map is passed on as given; null is allowed and makes hasValue fail through
        // the superclass check.
        return createStructVariableInstance(new AssessmentVariableId(variableId), scope, members);
    }

    /**
     * Creates a new variable instance {@link StructVariableInstance}.
     *
     * @param assessmentVariableId The variable id.
     * @param scope                The scope which this variable is associated with.
     * @param members              {@link Map} containing the structure members mapped by their id.
     */
    public static StructVariableInstance createStructVariableInstance(AssessmentVariableId assessmentVariableId,
                                                                      Scope scope,
                                                                      Map<String, ? extends AssessmentVariableInstance<?>> members) {

        return new StructVariableInstance(assessmentVariableId, scope, members);
    }

    /**
     * Creates a new {@link AssessmentVariableInstance} from the provided {@link AssessmentVariable} and with the
     * specified values.
     *
     * @param assessmentVariable The assessment variable to build the instance from.
     * @param values             The values the instance should hold.
     * @return Constructed instance of {@link AssessmentVariableInstance}.
     */
    public static AssessmentVariableInstance<?> from(AssessmentVariable assessmentVariable, String... values) {
        // Fails fast with a NullPointerException naming the argument, before any type dispatch.
        Preconditions.checkNotNull(assessmentVariable, "assessmentVariable");

        AssessmentVariableId assessmentVariableId = new AssessmentVariableId(assessmentVariable.getId());
        Scope scope = assessmentVariable.getScope();

        // Dispatch order matters only if a variable class extends more than one of these types;
        // the first matching branch wins.
        if (assessmentVariable instanceof NumberVariable) {
            // The values array itself is not checked for null, so a null array throws a
            // NullPointerException on length instead of an argument error.
            Preconditions.checkArgument(values.length == 1,
                    "Only one value should be supplied if variable is of type NumberVariable");
            // Parsing goes through double, so the value carries double precision. For example
            // "0.1" gives 0.1, but a longer decimal string may be rounded. Non-numeric text throws
            // NumberFormatException.
            return createNumberVariable(assessmentVariableId, scope, BigDecimal.valueOf(Double.parseDouble(values[0])));
        } else if (assessmentVariable instanceof SingleSelectionVariable) {
            Preconditions.checkArgument(values.length == 1,
                    "Only one value should be supplied if variable is of type SingleSelectionVariable");
            // The text is used directly as the option; whether it matches an option of the
            // variable is not checked here.
            return createSingleSelectionVariable(assessmentVariableId, scope, new SelectionOption(values[0]));
        } else if (assessmentVariable instanceof MultiSelectionVariable) {
            // At least one option is required. No message is given, so the
            // IllegalArgumentException has no detail text.
            Preconditions.checkArgument(values.length >= 1);
            return createMultipleSelectionVariable(assessmentVariableId,
                    scope,
                    convertStringArrayToSelectionOptionArray(values));
        } else if (assessmentVariable instanceof StringVariable) {
            // String variables are the only type that accepts no values or a null array; this
            // yields a null value. Extra values beyond the first are ignored.
            String value = (values == null || values.length == 0) ? null : values[0];
            return createStringVariable(assessmentVariableId, scope, value);
        } else if (assessmentVariable instanceof BooleanVariable) {
            Preconditions.checkArgument(values.length == 1,
                    "Only one value should be supplied if variable is of type BooleanVariable");
            // Boolean.parseBoolean returns true only for "true", ignoring case, and false for
            // anything else, including null, so invalid text never throws.
            return createBooleanVariable(assessmentVariableId, scope, Boolean.parseBoolean(values[0]));
        }

        // Reached for any other variable type, including Date, List, Struct and factor search,
        // which have no string conversion here.
        throw new RASRuntimeException("Unsupported instance for '%s'", assessmentVariable.getClass().getName());
    }

    private static SelectionOption[] convertStringArrayToSelectionOptionArray(String[] value) {
        // The array length is passed so toArray fills the given array instead of allocating a new
        // one.
        return Arrays.stream(value)
                .map(SelectionOption::new)
                .collect(Collectors.toList())
                .toArray(new SelectionOption[value.length]);
    }
}
