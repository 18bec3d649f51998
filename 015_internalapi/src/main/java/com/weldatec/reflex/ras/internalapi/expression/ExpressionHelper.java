/*
 * Declares the operations an expression evaluator calls on typed operands: boolean logic, string
 * and string-set tests, comparisons and arithmetic on NumberValue, date arithmetic with
 * DurationValue, date differences, and min/max checks against a Variable or a plain value.
 * Predicates return the Boolean wrapper and arithmetic returns value objects, so the signatures
 * allow a null result where a primitive could not be null. Binary operations name their operands
 * left and right, while negate, count, not and yearOf take a single operand.
 */
package com.weldatec.reflex.ras.internalapi.expression;

import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.values.DateRangeValue;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.internalapi.values.DurationValue;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;

import java.util.Set;

public interface ExpressionHelper {
    /**
     * The equals overloads take two arguments, so they neither override nor clash with
     * Object.equals(Object). The compiler picks the overload from the operands' static types, so a
     * call with two bare null literals would be ambiguous.
     */
    Boolean equals(Boolean left, Boolean right);

    Boolean equals(NumberValue left, NumberValue right);

    Boolean startsWith(String left, String right);

    Boolean endsWith(String left, String right);

    Boolean contains(String left, String right);

    /**
     * Unlike contains(String, String), this overload tests a set against a single string;
     * containsAny and containsAll below compare two sets.
     */
    Boolean contains(Set<String> left, String right);

    Boolean containsAny(Set<String> left, Set<String> right);

    Boolean containsAll(Set<String> left, Set<String> right);

    Boolean equals(Set<String> left, Set<String> right);

    Boolean matches(String left, String right);

    Boolean isLessThan(NumberValue left, NumberValue right);

    Boolean isLessThanOrEqual(NumberValue left, NumberValue right);

    Boolean isGreaterThan(NumberValue left, NumberValue right);

    Boolean isGreaterThanOrEqual(NumberValue left, NumberValue right);

    Boolean equals(String left, String right);

    NumberValue negate(NumberValue value);

    NumberValue add(NumberValue left, NumberValue right);

    NumberValue subtract(NumberValue left, NumberValue right);

    /**
     * Shares the name add with the NumberValue form; the DurationValue right operand selects this
     * overload, and its result is a DateValue.
     */
    DateValue add(DateValue left, DurationValue right);

    DateValue subtract(DateValue left, DurationValue right);

    NumberValue multiply(NumberValue left, NumberValue right);

    NumberValue divide(NumberValue left, NumberValue right);

    NumberValue root(NumberValue left, NumberValue right);

    NumberValue pow(NumberValue left, NumberValue right);

    /**
     * Takes a set of strings but returns a NumberValue, so its result can feed the numeric
     * comparisons above.
     */
    NumberValue count(Set<String> value);

    NumberValue round(NumberValue left, String right);

    NumberValue convert(NumberValue left, String right);
    
    /**
     * Uses the same String second argument as the NumberValue round overload but returns a
     * DateValue.
     */
    DateValue round(DateValue left, String right);

    Boolean not(Boolean left);

    Boolean and(Boolean left, Boolean right);

    Boolean or(Boolean left, Boolean right);

    Boolean isStrictlyBefore(DateValue left, DateValue right);

    /**
     * The date limit check comes in two forms, against a Variable<?> or a plain DateValue. The
     * numeric forms at isMinValueNotReached(Variable, NumberValue) accept only a Variable.
     */
    Boolean isMinValueNotReached(Variable<?> left, DateValue right);

    Boolean isMinValueNotReached(DateValue left, DateValue right);

    /**
     * These factor-count checks take a Variable<?> with a NumberValue limit, like the size checks
     * at the end.
     */
    Boolean isMinFactorCountNotReached(Variable<?> left, NumberValue right);

    Boolean isMaxFactorCountExceeded(Variable<?> left, NumberValue right);

    Boolean isBefore(DateValue left, DateValue right);

    Boolean isStrictlyAfter(DateValue left, DateValue right);

    Boolean isMaxValueExceeded(Variable<?> left, DateValue right);

    Boolean isMaxValueExceeded(DateValue left, DateValue right);

    Boolean isAfter(DateValue left, DateValue right);

    Boolean equals(DateValue left, DateValue right);

    Boolean isWithin(DateValue left, DateRangeValue right);

    NumberValue yearOf(DateValue left);

    NumberValue yearsBetween(DateValue left, DateValue right);

    NumberValue monthsBetween(DateValue left, DateValue right);

    NumberValue weeksBetween(DateValue left, DateValue right);

    NumberValue daysBetween(DateValue left, DateValue right);

    NumberValue hoursBetween(DateValue left, DateValue right);

    NumberValue minutesBetween(DateValue left, DateValue right);

    Boolean isMinValueNotReached(Variable<?> left, NumberValue right);

    Boolean isMaxValueExceeded(Variable<?> left, NumberValue right);

    /**
     * The length checks take the String itself, while the size checks below take a Variable<?>.
     */
    Boolean isMinLengthNotReached(String left, NumberValue right);

    Boolean isMaxLengthExceeded(String left, NumberValue right);

    Boolean isMinSizeNotReached(Variable<?> left, NumberValue right);

    Boolean isMaxSizeExceeded(Variable<?> left, NumberValue right);
}
