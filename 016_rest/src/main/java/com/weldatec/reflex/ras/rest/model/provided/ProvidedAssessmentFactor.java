package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An assessment factor provided by a {@link DataProvider}, identified by its ID and an optional category.
 */
public class ProvidedAssessmentFactor extends AbstractMetadataContainingModelObject {

    private static final Logger log = LoggerFactory.getLogger(ProvidedAssessmentFactor.class);

    @JsonPropertyDescription("The ID of the assessment factor that is to be added.")
    @JsonProperty("id")
    private String id;

    @JsonPropertyDescription("The optional ID of the assessment category that the assessment factor to be added must belong to.")
    @JsonProperty("category")
    private String category;

    /**
     * No-argument constructor for Jackson deserialization.
     */
    private ProvidedAssessmentFactor() {
    }

    /**
     * Create a {@link ProvidedAssessmentFactor} instance.
     */
    public ProvidedAssessmentFactor(String id, String category) {
        this.id = id;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Adds a new warning message to a potentially existing warning message.
     *
     * @param message the message
     */
    public final void addWarningMessage(String message) {
        // Passes a null cause, so the log line gets no causedBy suffix.
        addWarningMessage(message, null);
    }

    /**
     * Adds a new warning message to a potentially existing warning message.
     *
     * @param message the message
     * @param cause   throwable
     */
    public final void addWarningMessage(String message, Throwable cause) {
        // The log line adds the factor ID and category, but only the plain message is stored in
        // metadata.
        log.warn("{}", logMessage(message, cause));
        // Passing true creates a new ProcessingInfo when none is stored. Because of that, the
        // setMetadataInfo call below is required to persist a newly created instance.
        ProcessingInfo processingInfo = getProcessingInfo(true);
        processingInfo.addWarning(message);
        // Writing back also covers the case where the instance was freshly created and is not
        // stored yet.
        setMetadataInfo(MetadataNamespace.RAS, processingInfo);
    }

    /**
     * Return whether a warning message is present.
     *
     * @return {@code true} if a warning message is present.
     */
    public final boolean hasWarningMessage() {
        // Passing false avoids creating metadata as a side effect of a read.
        ProcessingInfo processingInfo = getProcessingInfo(false);
        if (processingInfo == null) {
            return false;
        }
        return processingInfo.hasWarning();
    }

    /**
     * Returns the warning message, which may be {@code null}.
     *
     * @return the message.
     */
    public final String getWarningMessage() {
        // The presence check protects the call below, which would fail on null when no
        // ProcessingInfo is stored.
        if (!hasWarningMessage()) {
            return null;
        }
        return getProcessingInfo(false).getWarning();
    }

    /**
     * Sets the error message that results from a non-successfully processed answer.
     *
     * @param message the message
     */
    public final void setErrorMessage(String message) {
        setErrorMessage(message, null);
    }

    /**
     * Sets the error message that results from a non-successfully processed answer.
     *
     * @param message the message
     * @param cause   throwable
     */
    public final void setErrorMessage(String message, Throwable cause) {
        // The stored and logged text always starts with the fixed prefix. For example, the message
        // "x" becomes "Question could not be answered: x", and null becomes "Question could not be
        // answered.".
        String jsonMessage = "Question could not be answered" + (message == null ? "." : (": " + message));
        log.warn("{}", logMessage(jsonMessage, cause));
        ProcessingInfo processingInfo = getProcessingInfo(true);
        // Unlike warnings, which are added, this overwrites any earlier error.
        processingInfo.setError(jsonMessage);
        setMetadataInfo(MetadataNamespace.RAS, processingInfo);
    }

    /**
     * Return whether an error message is present.
     *
     * @return {@code true} if an error message is present.
     */
    public final boolean hasErrorMessage() {
        ProcessingInfo processingInfo = getProcessingInfo(false);
        if (processingInfo == null) {
            return false;
        }
        return processingInfo.hasError();
    }

    /**
     * Returns the error's message or {@code null} if no error occurred.
     *
     * @return the error's message or {@code null} if no error occurred.
     */
    public final String getErrorMessage() {
        if (!hasErrorMessage()) {
            return null;
        }
        return getProcessingInfo(false).getError();
    }

    /**
     * Removes all messages (warnings and errors) from this {@link ProvidedAssessmentFactor}.
     */
    public void clearMessages() {
        // Removes the whole ProcessingInfo, so both warnings and the error are cleared together.
        removeMetadataInfo(MetadataNamespace.RAS, ProcessingInfo.class);
    }

    /**
     * Retrieves the processing information (warning and error messages) from meta-data.
     *
     * @return the processing information.
     */
    private ProcessingInfo getProcessingInfo(boolean createIfNotPresent) {
        ProcessingInfo processingInfo = getMetadataInfo(MetadataNamespace.RAS, ProcessingInfo.class);
        // A newly created instance is not stored here. The caller must store it with
        // setMetadataInfo.
        if (processingInfo == null && createIfNotPresent) {
            processingInfo = new ProcessingInfo();
        }
        return processingInfo;
    }

    /**
     * Creates an error/warning log message.
     *
     * @param message original error/warning message
     * @param cause   throwable
     * @return a message including category, ID etc.
     */
    private String logMessage(String message, Throwable cause) {
        // Example: the message "m" with id "f1", category "c", and no cause gives "m
        // [assessmentFactor:f1][category:c]". The category part is left out when category is null.
        String logMessage = message + " [assessmentFactor:" + id + "]" + (category == null ? "" : "[category:" + category + "]") + (cause == null ? "" : " [causedBy:" + cause.getMessage() + "]");
        return logMessage;
    }
}
