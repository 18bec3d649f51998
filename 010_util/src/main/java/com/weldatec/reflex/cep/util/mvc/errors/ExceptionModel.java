/*
 * Serializable snapshot of a Throwable: class name, message, stack frames, and the cause as a
 * nested model of the same kind. toModel builds the snapshot from a live exception and follows
 * causes down to a fixed depth. toString renders it as text in the style of a Java stack trace.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Serialization of Java Exception objects
 */
final class ExceptionModel {

    /**
     * Exception class
     */
    public final String exceptionClass;

    /**
     * Human (and machine parseable) description of the error
     */
    public final String message;

    /**
     * Wraps all deeper exceptions
     */
    public final ExceptionModel cause;

    /**
     * Stack trace of the exception
     */
    public final List<StackTraceModel> stackTrace;

    public ExceptionModel(@JsonProperty("exceptionClass") String exceptionClass,
                            @JsonProperty("message") String message,
                            @JsonProperty("cause") ExceptionModel cause,
                            @JsonProperty("stackTrace") List<StackTraceModel> stackTrace) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.cause = cause;
        this.stackTrace = stackTrace;
    }

    public static ExceptionModel toModel(Throwable ex) {
        // Caps the chain at 20 causes below the top exception. The cap also bounds recursion if a
        // cause chain loops back on itself.
        return toModel(ex, 20);
    }

    private static ExceptionModel toModel(final Throwable ex, int depth) {
        // When depth reaches 0 the cause is dropped. For example, toModel(a, 1) on A caused by B
        // caused by C yields A with cause B, and B with no cause.
        ExceptionModel cause = ex.getCause() == null || depth <= 0 ? null : toModel(ex.getCause(), depth - 1);

        // Lists.transform gives a lazy view. Each frame is converted to a StackTraceModel when the
        // list is read, and again on every later read.
        final List<StackTraceModel> stackTrace = Lists.transform(Arrays.asList(ex.getStackTrace()),
                new Function<StackTraceElement, StackTraceModel>() {
                    @Override
                    public StackTraceModel apply(StackTraceElement input) {
                        return StackTraceModel.fromStackTraceElement(input);
                    }
        });
        // getCanonicalName is null for anonymous and local classes, so exceptionClass can be null.
        return new ExceptionModel(ex.getClass().getCanonicalName(),
                ex.getMessage(),
                cause,
                stackTrace);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(exceptionClass).append(": ").append(message).append("\n");
        // Frames are joined with a tab followed by a newline. No separator follows the last frame,
        // so "Caused by:" comes directly after its text.
        Joiner.on("\t\n").appendTo(builder, stackTrace);
        if (cause != null) {
            builder.append("Caused by: ").append(cause);
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExceptionModel that = (ExceptionModel) o;
        return Objects.equals(exceptionClass, that.exceptionClass) &&
                Objects.equals(message, that.message) &&
                Objects.equals(cause, that.cause) &&
                Objects.equals(stackTrace, that.stackTrace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exceptionClass, message, cause, stackTrace);
    }
}
