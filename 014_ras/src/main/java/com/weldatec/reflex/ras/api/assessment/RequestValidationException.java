/*
 * Collects the validation errors found in an AssessmentRequest into one unchecked exception. The
 * constructor joins the errors' messages into the exception message and keeps the list for
 * getErrors. A separate, settable backwards-compatible message starts out equal to that joined
 * message. Each nested ValidationError subtype only marks the kind of problem, and all of them
 * format their message once, when created through their static create factory.
 */
package com.weldatec.reflex.ras.api.assessment;

import java.util.List;
import java.util.stream.Collectors;

public class RequestValidationException extends RuntimeException {

    private static final long serialVersionUID = -5206434717956742753L;

    private final List<ValidationError> errors;

    /**
     * Field initializers run after the super constructor returns, so super.getMessage() already
     * yields the joined message here rather than null.
     */
    private String backwardsCompatibleMessage = super.getMessage();

    public RequestValidationException(List<ValidationError> errors) {
        // Each error's toString is its formatted message, placed one per line after the header.
        // For errors "A" and "B" the message is the header, a newline, "A", a newline, "B". An
        // empty list leaves only the header with its trailing newline, and a null list throws at
        // errors.stream().
        super("Failed to validate incoming AssessmentRequest for the following reasons:\n" + errors.stream()
                                                                                                   .map(ValidationError::toString)
                                                                                                   .collect(Collectors.joining("\n")));
        // The list is kept as passed, not copied, so later changes to it show in getErrors but not
        // in the message.
        this.errors = errors;
    }

    /**
     * Replaces only the value returned by getBackwardsCompatibleMessage; getMessage keeps the
     * joined text.
     */
    public void setBackwardsCompatibleMessage(String message) {
        this.backwardsCompatibleMessage = message;
    }

    public String getBackwardsCompatibleMessage() {
        return this.backwardsCompatibleMessage;
    }

    public List<ValidationError> getErrors() {
        return this.errors;
    }

    /**
     * Base of all error kinds. Its constructor is private, so only classes nested in this
     * exception can extend or create it.
     */
    public static class ValidationError {

        private final String message;

        /**
         * String.format runs once here. A format string whose placeholders do not match the
         * arguments throws at creation, and a literal percent sign must be written as %%.
         */
        private ValidationError(String message, Object... args) {
            this.message = String.format(message, args);
        }

        /**
         * Returns the formatted text that the exception constructor joins into its message.
         */
        @Override
        public String toString() {
            return this.message;
        }
    }

    /**
     * Each subclass from here on only names a kind of error. Its private constructor forces
     * creation through the static create factory, which passes the format and arguments up
     * unchanged.
     */
    public static class UndefinedVariable extends ValidationError {

        private UndefinedVariable(String message, Object... args) {
            super(message, args);
        }

        public static UndefinedVariable create(String messageFormatString, Object... args) {
            return new UndefinedVariable(messageFormatString, args);
        }
    }

    public static class UndefinedAssessmentFactor extends ValidationError {
        private UndefinedAssessmentFactor(String message, Object... args) {
            super(message, args);
        }

        public static UndefinedAssessmentFactor create(String messageFormatString, Object... args) {
            return new UndefinedAssessmentFactor(messageFormatString, args);
        }
    }

    public static class UndefinedInsuranceProduct extends ValidationError {

        private UndefinedInsuranceProduct(String message, Object... args) {
            super(message, args);
        }

        public static UndefinedInsuranceProduct create(String messageFormatString, Object... args) {
            return new UndefinedInsuranceProduct(messageFormatString, args);
        }
    }

    public static class MissingCommonLanguageInProductRiderCombination extends ValidationError {

        private MissingCommonLanguageInProductRiderCombination(String message, Object... args) {
            super(message, args);
        }

        public static MissingCommonLanguageInProductRiderCombination create(String messageFormatString, Object... args) {
            return new MissingCommonLanguageInProductRiderCombination(messageFormatString, args);
        }
    }

    public static class InvalidVariableType extends ValidationError {

        private InvalidVariableType(String message, Object... args) {
            super(message, args);
        }

        public static InvalidVariableType create(String messageFormatString, Object... args) {
            return new InvalidVariableType(messageFormatString, args);
        }

    }

    public static class InvalidVariableScope extends ValidationError {

        private InvalidVariableScope(String message, Object... args) {
            super(message, args);
        }

        public static InvalidVariableScope create(String messageFormatString, Object... args) {
            return new InvalidVariableScope(messageFormatString, args);
        }

    }

    public static class UndefinedVariableType extends ValidationError {

        private UndefinedVariableType(String message, Object... args) {
            super(message, args);
        }

        public static UndefinedVariableType create(String messageFormatString, Object... args) {
            return new UndefinedVariableType(messageFormatString, args);
        }

    }

    /**
     * As with every kind here, nothing checks the message content; the caller's format string
     * alone states what went wrong.
     */
    public static class CalculatedVariableAnswered extends ValidationError {

        private CalculatedVariableAnswered(String message, Object... args) {
            super(message, args);
        }

        public static CalculatedVariableAnswered create(String messageFormatString, Object... args) {
            return new CalculatedVariableAnswered(messageFormatString, args);
        }

    }

    public static class MultipleSelectionOfProduct extends ValidationError {

        private MultipleSelectionOfProduct(String message, Object... args) {
            super(message, args);
        }

        public static MultipleSelectionOfProduct create(String messageFormatString, Object... args) {
            return new MultipleSelectionOfProduct(messageFormatString, args);
        }

    }

    public static class DuplicateSelectionOfRider extends ValidationError {

        private DuplicateSelectionOfRider(String message, Object... args) {
            super(message, args);
        }

        public static DuplicateSelectionOfRider create(String messageFormatString, Object... args) {
            return new DuplicateSelectionOfRider(messageFormatString, args);
        }

    }

    public static class InvalidLanguageSelected extends ValidationError {

        private InvalidLanguageSelected(String message, Object... args) {
            super(message, args);
        }

        public static InvalidLanguageSelected create(String messageFormatString, Object... args) {
            return new InvalidLanguageSelected(messageFormatString, args);
        }

    }

    public static class InvalidUnit extends ValidationError {

        private InvalidUnit(String message, Object... args) {
            super(message, args);
        }

        public static InvalidUnit create(String messageFormatString, Object... args) {
            return new InvalidUnit(messageFormatString, args);

        }

    }

    public static class InvalidSearchFactor extends ValidationError {

        private InvalidSearchFactor(String message, Object... args) {
            super(message, args);
        }

        public static InvalidSearchFactor create(String messageFormatString, Object... args) {
            return new InvalidSearchFactor(messageFormatString, args);
        }

    }

    /**
     * Like the other kinds it adds no fields, so callers tell kinds apart only by their class or
     * by instanceof.
     */
    public static class InvalidSelectionOption extends ValidationError {

        private InvalidSelectionOption(String message, Object... args) {
            super(message, args);
        }

        public static InvalidSelectionOption create(String messageFormatString, Object... args) {
            return new InvalidSelectionOption(messageFormatString, args);
        }

    }
}
