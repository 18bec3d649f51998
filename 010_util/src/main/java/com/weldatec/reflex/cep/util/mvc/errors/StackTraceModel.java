/*
 * Serializable copy of one stack-trace frame. fromStackTraceElement copies four values from a JDK
 * frame; Jackson rebuilds the model through the annotated constructor. toString turns the values
 * back into a StackTraceElement so the frame prints in the JDK's own format. Equality covers all
 * four values.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Model for one frame of a stack trace.
 *
 * Just a wrapper around {@link StackTraceElement} with property renaming semantics.
 */
final class StackTraceModel {

    public final String className;
    public final String methodName;
    public final String fileName;
    /**
     * Kept as given, including the negative values the JDK uses for unknown lines or native
     * methods.
     */
    public final int lineNumber;

    /**
     * Only class, method, file and line survive; any module or class-loader data on the element is
     * dropped.
     */
    public static StackTraceModel fromStackTraceElement(StackTraceElement element) {
        return new StackTraceModel(element.getClassName(),
                element.getMethodName(),
                element.getFileName(),
                element.getLineNumber());
    }

    public StackTraceModel(@JsonProperty("className") String className,
                           @JsonProperty("methodName") String methodName,
                           @JsonProperty("fileName") String fileName,
                           @JsonProperty("lineNumber") int lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }

    @Override
    public String toString() {
        // Rendered like a frame of Throwable.printStackTrace, e.g. "at a.B.c(B.java:42)".
        return "at " + new StackTraceElement(className, methodName, fileName, lineNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StackTraceModel that = (StackTraceModel) o;
        return Objects.equals(className, that.className) &&
                Objects.equals(methodName, that.methodName) &&
                Objects.equals(fileName, that.fileName) &&
                lineNumber == that.lineNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, methodName, fileName, lineNumber);
    }
}
