/*
 * Evaluates the operators of assessment expressions (arithmetic, comparison, string, set, boolean
 * and date operations) and the min/max, length, size and factor-count constraint checks on
 * variables. Nearly every operator returns null when any operand is null, so a missing value
 * carries through to the result instead of becoming false. Number and date rounding read data type
 * descriptors from the masterdata, and date constraint checks on variables build their values
 * through the value factory, so both setters must be called before those methods are used.
 * Spring's prototype scope gives each injection point its own instance, so the two injected
 * references are not shared between callers.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.expression;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.expression.ExpressionHelper;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.values.DateRangeValue;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.internalapi.values.DurationValue;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.internalapi.values.ValueFactory;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.NumberValueImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DateVariableConstraintsHelper;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.NumberVariableConstraintsHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class ExpressionHelperImpl implements ExpressionHelper {

    /**
     * Format for the type-mismatch errors of the date constraint checks: the first placeholder
     * takes the variable's scoped id, the second the expected type word such as "date".
     */
    private static final String INVALID_TYPE_MESSAGE = "Variable %s is not a %s variable.";

    /**
     * Used only to turn a date variable's stored value into a DateValue for the variable-based
     * date constraint checks.
     */
    private ValueFactory valueFactory;
    /**
     * Looked up by data type id in the rounding and conversion operators; must be set before any
     * of them runs.
     */
    private KnowledgeBaseDescriptor masterdata;

    /**
     * Sets the masterdata.
     *
     * @param masterdata masterdata to set.
     */
    public void setMasterdata(final KnowledgeBaseDescriptor masterdata) {
        this.masterdata = masterdata;
    }

    /**
     * Sets the value factory.
     *
     * @param valueFactory valueFactory to set.
     */
    public void setValueFactory(final ValueFactory valueFactory) {
        this.valueFactory = valueFactory;
    }

    @Override
    public Boolean equals(final Boolean a, final Boolean b) {
        // Both operands must be present; comparing a known value with a missing one gives an
        // unknown result, not false.
        if (a == null || b == null) {
            return null;
        }

        return Objects.equals(a, b);
    }

    @Override
    public Boolean equals(final String a, final String b) {
        if (a == null || b == null) {
            return null;
        }

        return Objects.equals(a, b);
    }

    @Override
    public NumberValue add(final NumberValue a, final NumberValue b) {
        // The same null rule as the other operators; the arithmetic itself is delegated to the
        // NumberValue.
        if (a == null || b == null) {
            return null;
        }

        return a.add(b);
    }

    @Override
    public NumberValue subtract(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.subtract(b);
    }

    @Override
    public NumberValue multiply(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.multiply(b);
    }

    @Override
    public NumberValue divide(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.divide(b);
    }

    @Override
    public NumberValue root(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        // Delegates to a.root(b), so the first operand is the value the root is taken of and the
        // second the root's degree.
        return a.root(b);
    }

    @Override
    public NumberValue pow(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.power(b);
    }

    @Override
    public Boolean equals(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        // Decided by compareTo rather than equals, so equality follows the same ordering as the
        // less-than and greater-than operators below.
        return a.compareTo(b) == 0;
    }

    @Override
    public Boolean isLessThan(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.compareTo(b) < 0;
    }

    @Override
    public Boolean isLessThanOrEqual(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.compareTo(b) <= 0;
    }

    @Override
    public Boolean isGreaterThan(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.compareTo(b) > 0;
    }

    @Override
    public Boolean isGreaterThanOrEqual(final NumberValue a, final NumberValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.compareTo(b) >= 0;
    }

    @Override
    public NumberValue negate(final NumberValue a) {
        if (a == null) {
            return null;
        }

        return a.negate();
    }

    @Override
    public Boolean startsWith(final String a, final String b) {
        if (a == null || b == null) {
            return null;
        }

        // Plain case-sensitive prefix test; an empty b gives true for any non-null a.
        return a.startsWith(b);
    }

    @Override
    public Boolean endsWith(final String a, final String b) {
        if (a == null || b == null) {
            return null;
        }

        return a.endsWith(b);
    }

    @Override
    public Boolean contains(final String a, final String b) {
        if (a == null || b == null) {
            return null;
        }

        return a.contains(b);
    }

    @Override
    public Boolean matches(final String a, final String b) {
        if (a == null || b == null) {
            return null;
        }

        // b is a regular expression that must match all of a, so "abc" matches "a.c" but not "b";
        // an invalid pattern makes String.matches throw PatternSyntaxException.
        return a.matches(b);
    }

    @Override
    public Boolean contains(final Set<String> a, final String b) {
        if (a == null || b == null) {
            return null;
        }

        return a.contains(b);
    }

    @Override
    public Boolean containsAny(final Set<String> a, final Set<String> b) {
        if (a == null || b == null) {
            return null;
        }

        // Stops at the first entry of b found in a; an empty b never enters the loop and yields
        // false.
        for (final String entry : b) {
            if (a.contains(entry)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Boolean containsAll(final Set<String> a, final Set<String> b) {
        if (a == null || b == null) {
            return null;
        }

        // Set.containsAll is true for an empty b, so a required set with no entries is always
        // satisfied.
        return a.containsAll(b);
    }

    @Override
    public Boolean equals(final Set<String> a, final Set<String> b) {
        if (a == null || b == null) {
            return null;
        }

        // Set equality ignores order, so {"x","y"} equals {"y","x"}.
        return Objects.equals(a, b);
    }

    @Override
    public NumberValue count(final Set<String> a) {
        if (a == null) {
            return null;
        }

        // The set's size as a whole number, e.g. three entries give 3.
        return new NumberValueImpl(new BigDecimal(a.size()));
    }

    @Override
    public NumberValue round(final NumberValue a, final String numberDataTypeId) {
        if (a == null) {
            return null;
        }

        // The data type's internal precision and rounding mode decide the result, so the same
        // value can round differently for different data type ids.
        final NumberDataTypeDescriptor dataType = masterdata.getNumberDataType(numberDataTypeId);
        return a.round(
                dataType.getInternalPrecision(),
                dataType.getRoundingMode());
    }

    @Override
    public NumberValue convert(final NumberValue a, final String numberDataTypeId) {
        if (a == null) {
            return null;
        }

        // Converts into the data type's unit and then applies its internal precision and rounding
        // mode.
        final NumberDataTypeDescriptor dataType = masterdata.getNumberDataType(numberDataTypeId);
        return a.convert(
                dataType.getUnit(),
                dataType.getInternalPrecision(),
                dataType.getRoundingMode());
    }

    @Override
    public DateValue round(final DateValue a, final String dateDataTypeId) {
        if (a == null) {
            return null;
        }

        // The date data type's precision and rounding mode are mapped into the expression-level
        // enums before rounding.
        final DateDataTypeDescriptor dataType = masterdata.getDateDataType(dateDataTypeId);

        return a.roundTo(
                map(dataType.getPrecision()),
                map(dataType.getRoundingMode()));
    }

    /**
     * Maps by constant name, so the two enums must keep matching names; valueOf throws
     * IllegalArgumentException for a name DateRounding lacks.
     */
    private DateRounding map(final DateDataTypeDescriptor.RoundingMode roundingMode) {
        return DateRounding.valueOf(roundingMode.name());
    }

    /**
     * Same name-based mapping as above, into DatePrecision.
     */
    private DatePrecision map(final DateDataTypeDescriptor.Precision precision) {
        return DatePrecision.valueOf(precision.name());
    }

    @Override
    public Boolean not(final Boolean a) {
        if (a == null) {
            return null;
        }

        return !a;
    }

    @Override
    public Boolean and(final Boolean a, final Boolean b) {
        // A null operand yields null even when the other operand alone would settle the result,
        // e.g. false and null gives null, not false.
        if (a == null || b == null) {
            return null;
        }

        return a && b;
    }

    @Override
    public Boolean or(final Boolean a, final Boolean b) {
        // Likewise true or null gives null here, not true.
        if (a == null || b == null) {
            return null;
        }

        return a || b;
    }

    @Override
    public DateValue add(final DateValue a, final DurationValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.add(b);
    }

    @Override
    public DateValue subtract(final DateValue a, final DurationValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.subtract(b);
    }

    @Override
    public Boolean isStrictlyBefore(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        // Strict: equal dates give false, unlike isBefore further down, which uses <=.
        return a.compareTo(b) < 0;
    }

    @Override
    public Boolean isMinValueNotReached(final Variable<?> variable, DateValue minValue) {
        // The type is checked before the null and value-set checks, so a non-date variable throws
        // even when it has no value; a null variable fails here too, because its scoped id is read
        // for the message.
        if (!(variable instanceof DateVariable)) {
            throw new IllegalArgumentException(String.format(INVALID_TYPE_MESSAGE, variable.getScopedId(), "date"));
        }

        // An unset date variable or a missing limit gives an unknown result rather than a
        // violation.
        if (!variable.isValueSet() || minValue == null) {
            return null;
        }

        // Converts the variable's stored value and reuses the value-based check below, so both
        // overloads apply the same rounding.
        final DateValue variableDateValue = valueFactory.createDateValue((DateVariable) variable);
        return isMinValueNotReached(variableDateValue, minValue);
    }

    @Override
    public Boolean isMinValueNotReached(final DateValue dateValue, final DateValue minValue) {
        if (dateValue == null || minValue == null) {
            return null;
        }

        // The limit is rounded to the checked value's precision first, so the comparison happens
        // at the granularity the value was captured with rather than at the limit's own precision.
        return dateValue.compareTo(DateVariableConstraintsHelper.roundMinValue(minValue, dateValue.getPrecision())) < 0;
    }

    @Override
    public Boolean isMinFactorCountNotReached(final Variable<?> variable, final NumberValue minValue) {
        if (variable == null || minValue == null) {
            return null;
        }

        // Counts the variable's assessment factor answer values; the limit is reduced with
        // intValue, e.g. a limit of 2 with one answer value gives true.
        return variable.getAssessmentFactorAnswerValues().size() < minValue.getValue().intValue();
    }

    @Override
    public Boolean isMaxFactorCountExceeded(final Variable<?> variable, final NumberValue maxValue) {
        if (variable == null || maxValue == null) {
            return null;
        }

        // Same count as the minimum check; true only when the count is strictly above the limit,
        // so reaching it exactly is allowed.
        return variable.getAssessmentFactorAnswerValues().size() > maxValue.getValue().intValue();
    }

    @Override
    public Boolean isBefore(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        // Inclusive: a equal to b counts as before.
        return a.compareTo(b) <= 0;
    }

    @Override
    public Boolean isStrictlyAfter(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        // Strict counterpart of isAfter; equal dates give false.
        return a.compareTo(b) > 0;
    }

    @Override
    public Boolean isMaxValueExceeded(final Variable<?> variable, final DateValue maxValue) {
        // Same ordering as the minimum date check: type error first, then the null result for an
        // unset variable or missing limit.
        if (!(variable instanceof DateVariable)) {
            throw new IllegalArgumentException(String.format(INVALID_TYPE_MESSAGE, variable.getScopedId(), "date"));
        }

        if (!variable.isValueSet() || maxValue == null) {
            return null;
        }

        final DateValue variableDateValue = valueFactory.createDateValue((DateVariable) variable);
        return isMaxValueExceeded(variableDateValue, maxValue);
    }

    @Override
    public Boolean isMaxValueExceeded(final DateValue dateValue, final DateValue maxValue) {
        if (dateValue == null || maxValue == null) {
            return null;
        }

        // Mirror of the minimum check: the limit is rounded to the value's precision with the
        // maximum-side rounding before comparing.
        return dateValue.compareTo(DateVariableConstraintsHelper.roundMaxValue(maxValue, dateValue.getPrecision())) > 0;
    }

    @Override
    public Boolean isAfter(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        // Inclusive: a equal to b counts as after.
        return a.compareTo(b) >= 0;
    }

    @Override
    public Boolean isWithin(final DateValue a, final DateRangeValue b) {
        if (a == null || b == null) {
            return null;
        }

        // The inclusion test, including how the range's ends are treated, is delegated to the
        // DateValue.
        return a.within(b);
    }

    @Override
    public NumberValue yearOf(final DateValue a) {
        if (a == null) {
            return null;
        }

        return a.getYear();
    }

    @Override
    public Boolean equals(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        // Equality by compareTo, matching the ordering the before and after operators use.
        return a.compareTo(b) == 0;
    }

    @Override
    public NumberValue yearsBetween(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        // The direction and the counting of partial units in all the ...Between operators are
        // decided by the DateValue methods they call.
        return a.yearsBetween(b);
    }

    @Override
    public NumberValue monthsBetween(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.monthsBetween(b);
    }

    @Override
    public NumberValue weeksBetween(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.weeksBetween(b);
    }

    @Override
    public NumberValue daysBetween(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.daysBetween(b);
    }

    @Override
    public NumberValue hoursBetween(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.hoursBetween(b);
    }

    @Override
    public NumberValue minutesBetween(final DateValue a, final DateValue b) {
        if (a == null || b == null) {
            return null;
        }

        return a.minutesBetween(b);
    }

    /**
     * Returns the variable as a NumberVariable, or null when it is null or has no value; the type
     * check comes only after that, so an unset variable of any type gives null, not an exception.
     */
    private NumberVariable checkNumberVariableWithValue(final Variable<?> variable) {

        final NumberVariable result;

        if (variable == null || !variable.isValueSet()) {
            result = null;
        } else {
            if (!(variable instanceof NumberVariable)) {
                // Only a variable that does have a value can reach this type error.
                throw new IllegalArgumentException("Variable " + variable.getScopedId() + " is not a number variable.");
            }

            result = (NumberVariable) variable;
        }

        return result;
    }

    @Override
    public Boolean isMinValueNotReached(final Variable<?> variable, final NumberValue minValue) {

        // A null from the helper covers both a missing variable and one without a value.
        final NumberVariable numberVariable = checkNumberVariableWithValue(variable);

        if (numberVariable == null || minValue == null) {
            return null;
        }

        // Compares the variable's display value, not its raw value, with the limit rounded for
        // that variable, so the check follows what the user sees.
        return numberVariable.getDisplayNumberValue()
                .compareTo(NumberVariableConstraintsHelper.roundMinValue(minValue, numberVariable)) < 0;
    }

    @Override
    public Boolean isMaxValueExceeded(final Variable<?> variable, final NumberValue maxValue) {

        final NumberVariable numberVariable = checkNumberVariableWithValue(variable);

        if (numberVariable == null || maxValue == null) {
            return null;
        }

        // Same approach as the minimum check with the maximum-side rounding; true only for a value
        // strictly above the rounded limit.
        return numberVariable.getDisplayNumberValue()
                .compareTo(NumberVariableConstraintsHelper.roundMaxValue(maxValue, numberVariable)) > 0;
    }

    @Override
    public Boolean isMinLengthNotReached(final String text, final NumberValue minLength) {

        final Boolean result;

        if (text == null || minLength == null) {
            result = null;
        } else {
            // Length in UTF-16 code units as counted by String.length.
            final NumberValue textLength = new NumberValueImpl(BigDecimal.valueOf(text.length()));
            // The limit is rounded down to a whole number, e.g. minLength 3.7 becomes 3, so "ab"
            // (length 2) gives true and "abc" gives false.
            result = textLength.compareTo(minLength.round(0, RoundingMode.DOWN)) < 0;
        }

        return result;
    }

    @Override
    public Boolean isMaxLengthExceeded(final String text, final NumberValue maxLength) {

        final Boolean result;

        if (text == null || maxLength == null) {
            result = null;
        } else {
            final NumberValue textLength = new NumberValueImpl(BigDecimal.valueOf(text.length()));
            // Rounding down makes maxLength 5.9 behave as 5, so a six-character text gives true.
            result = textLength.compareTo(maxLength.round(0, RoundingMode.DOWN)) > 0;
        }

        return result;
    }

    /**
     * Wraps the list variable's answer count as a NumberValue; a null variable gives null, and,
     * unlike the number helper, no value-set check is made before the type check.
     */
    private NumberValue getNumberOfAnswersInList(final Variable<?> variable) {

        final NumberValue result;

        if (variable == null) {
            result = null;
        } else {
            if (!(variable instanceof ListVariable)) {
                // Any non-null variable that is not a ListVariable is rejected, whether or not it
                // holds answers.
                throw new IllegalArgumentException("Variable " + variable.getScopedId() + " is not a list variable.");
            }

            result = new NumberValueImpl(BigDecimal.valueOf(((ListVariable) variable).getNumberOfAnswers()));
        }

        return result;
    }

    @Override
    public Boolean isMinSizeNotReached(final Variable<?> listVariable, final NumberValue minSize) {

        final NumberValue numberOfAnswers = getNumberOfAnswersInList(listVariable);
        final Boolean result;

        if (numberOfAnswers == null || minSize == null) {
            result = null;
        } else {
            // The limit is rounded down, e.g. minSize 2.5 becomes 2, so a list with one answer
            // gives true and one with two gives false.
            result = numberOfAnswers.compareTo(minSize.round(0, RoundingMode.DOWN)) < 0;
        }

        return result;
    }

    @Override
    public Boolean isMaxSizeExceeded(final Variable<?> listVariable, final NumberValue maxSize) {

        final NumberValue numberOfAnswers = getNumberOfAnswersInList(listVariable);
        final Boolean result;

        if (numberOfAnswers == null || maxSize == null) {
            result = null;
        } else {
            // With maxSize 3.9 treated as 3, four answers give true and three give false.
            result = numberOfAnswers.compareTo(maxSize.round(0, RoundingMode.DOWN)) > 0;
        }

        return result;
    }

}
