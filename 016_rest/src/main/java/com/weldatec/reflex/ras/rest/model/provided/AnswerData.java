package com.weldatec.reflex.ras.rest.model.provided;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.weldatec.reflex.ras.rest.model.AbstractMetadataContainingModelObject;
import com.weldatec.reflex.ras.rest.model.Identifiable;
import com.weldatec.reflex.ras.rest.model.Validated;
import com.weldatec.reflex.ras.rest.model.ValidationMessage;
import com.weldatec.reflex.ras.rest.model.ValidationMessageType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The value object is used to specify the data values of a provided answer.
 * The actual answer value can be accessed polymorphically but additional convenience
 * methods for easier access are available. Each instance knows the logical
 * ID of the answer (i.e. the ID of the question, to which the answer belongs).
 */
public class AnswerData extends MappedData<AnswerData> implements Identifiable, Validated {
	private static final Logger log = LoggerFactory.getLogger(AnswerData.class);

	/**
	 * The parent is set only for child answers built by the three-argument constructor. It is
	 * neither serialized nor kept across Java serialization. When it is present, messages are
	 * delegated up to the parent.
	 */
	@JsonIgnore
	private transient AnswerData parent;

	/**
	 * ALWAYS keeps "answer" in the JSON even when the value is null.
	 */
	@JsonProperty("answer")
	@JsonInclude(JsonInclude.Include.ALWAYS)
	private Object value;

	@JsonProperty("answerDescriptor")
	private Object descriptor;

	@JsonProperty("unit")
	private String unit;

	@JsonProperty("overwriteMode")
	private AnswerOverwriteMode overwriteMode;


	public AnswerData(Object value) {
		this.value = value;
	}

	public AnswerData(Object value, AnswerOverwriteMode overwriteMode) {
		this.value = value;
		this.overwriteMode = overwriteMode;
	}

	public AnswerData(AnswerData parent, Object value, Object descriptor) {
		this.parent = parent;
		this.value = value;
		this.descriptor = descriptor;
	}

	private AnswerData() { }


	/**
	 * @return the ID of the question, which this data belongs to.
	 */
	public String getQuestionId() {
		return getMappingKey();
	}

	/**
	 * @return the ID of the question, which this data belongs to.
	 * @see #getQuestionId()
	 */
	@Override
	public String getId() {
		return getQuestionId();
	}

	/**
	 * @return the answer value of the question.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Returns whether the map contains a non-null object as the answer value.
	 *
	 * @return whether an an actual answer value is contained
	 */
	public boolean hasValue() {
		return value != null;
	}

	/**
	 * Returns the answer value as {code @String) if it the value was provided
	 * as some kind of text. If the value is present but cannot be converted to
	 * a String, an InvalidFormatException is thrown. For null values no
	 * exception is thrown, null is simply returned.
	 *
	 * @return the answer value as string
	 * @throws InvalidFormatException if the answer value cannot be converted to a String.
	 */
	public String valueAsString() throws InvalidFormatException {
		if (! hasValue()) {
			return null;
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		throw new InvalidFormatException("Answer value could not be converted to String.", value, CharSequence.class);
	}

	/**
	 * Returns the answer value as {code BigDecimal) if the value can be retrieved
	 * as a number. If the value is present but cannot be converted to a
	 * BigDecimal, an InvalidFormatException is thrown. For null values no
	 * exception is thrown, null is simply returned.
	 *
	 * @return the answer value as BigDecimal
	 * @throws InvalidFormatException if the answer value cannot be converted to a BigDecimal.
	 */
	public BigDecimal valueAsNumber() throws InvalidFormatException {
		if (! hasValue()) {
			return null;
		}
		// Strings are parsed, so "12.5" becomes 12.5. A non-numeric string fails with an
		// InvalidFormatException instead of a NumberFormatException.
		if (value instanceof String) {
			try {
				return new BigDecimal(value.toString());
			} catch (NumberFormatException nfe) {
				throw new InvalidFormatException("Answer value could not be converted to BigDecimal.", value, Number.class);
			}
		}
		// Every Number, BigDecimal included, is converted via toString here, so the BigDecimal
		// branch below is never reached. Double values keep their toString form, for example 0.1
		// stays "0.1".
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		throw new InvalidFormatException("Answer value could not be converted to BigDecimal.", value, Number.class);
	}

	/**
	 * Returns the answer value as {code List) if it the value was provided
	 * as some kind of list of objects. If the value is present but cannot be
	 * converted to a List, an InvalidFormatException is thrown. For null values
	 * no exception is thrown, null is simply returned.
	 *
	 * @return the answer value as List.
	 * @throws InvalidFormatException if the answer value cannot be converted to a List.
	 */
	public <T> List<T> valueAsList(Class<T> elementType) throws InvalidFormatException {
		if (! hasValue()) {
			return null;
		}
		if (! (value instanceof Collection)) {
			throw new InvalidFormatException("Answer value could not be converted to List.", value, Collection.class);
		}
		// Returns a fresh list. A null element or an element of the wrong type rejects the whole
		// value, so no partial list is returned.
		List<T> list = new ArrayList<>();
		for (Object valueElement : ((Collection<?>) value)) {
			if (valueElement == null) {
				throw new InvalidFormatException("Answer value contains null.", value, Collection.class);
			}
			if (! elementType.isAssignableFrom(valueElement.getClass())) {
				throw new InvalidFormatException("Element of answer list value coud not be converted "
						+ "to " + elementType.getSimpleName() + ".", valueElement, elementType);
			}
			list.add(elementType.cast(valueElement));
		}
		return list;
	}

	/**
	 * Returns the answer value as {code Map) if it the value was provided
	 * as some kind of key:value mapping. If the value is present but cannot be
	 * converted to a Map, an InvalidFormatException is thrown. For null values
	 * no exception is thrown, null is simply returned.
	 *
	 * @return the answer value as Map.
	 * @throws InvalidFormatException if the answer value cannot be converted to a Map.
	 */
	public Map<String, Object> valueAsMap() throws InvalidFormatException {
		if (! hasValue()) {
			return null;
		}
		if (value instanceof Map<?, ?>) {
			// Unchecked cast: only the map type is verified. Its keys and values are not checked,
			// and the caller receives the stored map itself.
			return (Map<String, Object>) value;
		}
		throw new InvalidFormatException("Answer value could not be converted to map.", value, Map.class);
	}

	public boolean hasDescriptor() {
		return descriptor != null;
	}

	/**
	 * @return the descriptor of the provided answer or null
	 */
	public Object getDescriptor() {
		return descriptor;
	}

	/**
	 * @return the descriptor of the provided answer or null
	 * @throws InvalidFormatException if the descriptor cannot be converted to a String
	 */
	public String descriptorAsString() throws InvalidFormatException {
		if (! hasDescriptor()) {
			return null;
		}
		if (descriptor instanceof CharSequence) {
			return descriptor.toString();
		}
		throw new InvalidFormatException("Answer descriptor could not be converted to String.", descriptor, CharSequence.class);
	}

	/**
	 * @return the descriptor of the provided answer or null
	 * @throws InvalidFormatException if the descriptor cannot be converted to a Map
	 */
	public Map<String, Object> descriptorAsMap() throws InvalidFormatException {
		if (! hasDescriptor()) {
			return null;
		}
		if (! (descriptor instanceof Map<?, ?>)) {
			throw new InvalidFormatException("Answer descriptor could not be converted to map.", descriptor, Map.class);
		}
		// A generic cast is not checked at run time, so this catch does not detect wrong key or
		// value types.
		try {
			return (Map<String, Object>) descriptor;
		} catch (ClassCastException e) {
			// currently the cast does not fail if the map is empty!
			throw new InvalidFormatException("Answer descriptor could not be converted to map.", descriptor, Map.class);
		}
	}

	/**
	 * Returns the unit that applies to the numerical answer value. The unit
	 * should only be used if this answer contains a number and YoubaseRAS
	 * requires a unit to be specified.
	 *
	 * @return the unit of the answer value.
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * Returns whether answers provided to a question should always overwrite
	 * any other preexisting value, no value or the previous value. This only concerns
	 * values for repeatable questions, where the overwriting of a question should overwrite
	 * all values for the question or a specific position of the question.
	 *
	 * @return the definition of how the answer overwrite should be handled
	 */
	public AnswerOverwriteMode getOverwriteMode() {
		// An absent mode, for example one omitted in JSON, reads as the default OverwriteNone.
		if (overwriteMode == null) {
			return AnswerOverwriteMode.getDefault();
		}
		return overwriteMode;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}


	// --- Messages ---

	/**
	 * Adds a warning message to this answer. Warning messages should be used to
	 * communicate when errors or unexpectedness during {@link Processable processing}
	 * or {@link Executable execution}. That way, erroneous or unexpected answers
	 * can be detected and inspected later.
	 *
	 * @param message
	 */
	public final void addWarningMessage(String message) {
		addWarningMessage(message, null);
	}

	/**
	 * Adds a warning message to this answer. Warning messages should be used to
	 * communicate when errors or unexpectedness during {@link Processable processing}
	 * or {@link Executable execution}. That way, erroneous or unexpected answers
	 * can be detected and inspected later.
	 *
	 * @param message
	 * @param cause an exception that provides detailed information about the cause of the problem, or null
 	 */
	public final void addWarningMessage(String message, Throwable cause) {
		// Warnings on a child answer are recorded on its parent, so only the top-level answer's
		// metadata holds them.
		if (parent != null) {
			parent.addWarningMessage(message, cause);
			return;
		}
		log.warn("{}", logMessage(message, cause));
		// The ProcessingInfo is created on demand and written back to the metadata, which keeps a
		// newly created instance stored.
		ProcessingInfo info = getProcessingInfo(true);
		// Adding a warning appends to the existing text rather than replacing it.
		info.addWarning(message);
		setMetadataInfo(AbstractMetadataContainingModelObject.MetadataNamespace.RAS, info);
	}

	public final boolean hasWarningMessage() {
		ProcessingInfo info = getProcessingInfo(false);
		if (info == null) {
			return false;
		}
		return info.hasWarning();
	}

	public final String getWarningMessage() {
		if (! hasWarningMessage()) {
			return null;
		}
		return getProcessingInfo(false).getWarning();
	}


	/**
	 * Adds an error message to this answer. Error messages should be used to
	 * communicate when errors or unexpectedness during {@link Processable processing}
	 * or {@link Executable execution}. That way, erroneous or unexpected answers
	 * can be detected and inspected later.
	 *
	 * @param message
	 */
	public final void setErrorMessage(String message) {
		setErrorMessage(message, null);
	}

	/**
	 * Adds an error message to this answer. Error messages should be used to
	 * communicate when errors or unexpectedness during {@link Processable processing}
	 * or {@link Executable execution}. That way, erroneous or unexpected answers
	 * can be detected and inspected later.
	 *
	 * @param message
	 * @param cause an exception that provides detailed information about the cause of the problem, or null
 	 */
	public final void setErrorMessage(String message, Throwable cause) {
		// Like warnings, errors on a child answer go to the parent.
		if (parent != null) {
			parent.setErrorMessage(message, cause);
			return;
		}
		// A null message gives "Question could not be answered."
		String jsonMessage = "Question could not be answered" + (message == null ? "." : (": " + message));
		log.warn("{}", logMessage(jsonMessage, cause));
		// write error message
		ProcessingInfo info = getProcessingInfo(true);
		// Unlike warnings, a new error replaces any earlier one.
		info.setError(jsonMessage);
		setMetadataInfo(AbstractMetadataContainingModelObject.MetadataNamespace.RAS, info);
	}

	public final boolean hasErrorMessage() {
		ProcessingInfo info = getProcessingInfo(false);
		if (info == null) {
			return false;
		}
		return info.hasError();
	}

	public final String getErrorMessage() {
		if (! hasErrorMessage()) {
			return null;
		}
		return getProcessingInfo(false).getError();
	}

	public void clearMessages() {
		// Removes both the warning and the error at once, since both live in the same
		// ProcessingInfo.
		removeMetadataInfo(AbstractMetadataContainingModelObject.MetadataNamespace.RAS, ProcessingInfo.class);
	}

	/**
	 * Returns the list of validation messages that were generated during processing
	 * and execution of the parent initiative.
	 *
	 * @return the list of validation messages
	 */
	@Override
	public List<ValidationMessage> getMessages() {
		// Holds at most two entries: the warning first, then the error.
		List<ValidationMessage> messages = new ArrayList<>();
		if (hasWarningMessage()) {
			messages.add(new ValidationMessage(getWarningMessage(), ValidationMessageType.WARNING));
		}
		if (hasErrorMessage()) {
			messages.add(new ValidationMessage(getErrorMessage(), ValidationMessageType.ERROR));
		}
		return messages;
	}

	/**
	 * Returns the list of validation messages that were generated during processing
	 * and execution of the parent initiative and match the given {@link ValidationMessageType}.
	 *
	 * @param type the type of messages to be included
	 * @return the list of validation messages
	 */
	@Override
	public List<ValidationMessage> getMessages(ValidationMessageType type) {
		List<ValidationMessage> filteredMessages = new ArrayList<>();
		for (ValidationMessage message : getMessages()) {
			if (message.getType() == type) {
				filteredMessages.add(message);
			}
		}
		return filteredMessages;
	}

	private ProcessingInfo getProcessingInfo(boolean createIfNotPresent) {
		ProcessingInfo info = getMetadataInfo(AbstractMetadataContainingModelObject.MetadataNamespace.RAS, ProcessingInfo.class);
		if (info == null && createIfNotPresent) {
			info = new ProcessingInfo();
		}
		return info;
	}

	private String logMessage(String text, Throwable cause) {
		String questionId = getMappingKey();
		// Concatenation turns a null value into "null" instead of failing.
		String providedAnswer = "" + value;
		String logMessage = text + " "
				+ "[question:" + questionId + "] [answer:" + providedAnswer + "]"
				+ (unit == null ? "" : " [unit:" + unit + "]")
				+ (cause == null ? "" : " [causedBy:" + cause.getMessage() + "]");
		return logMessage;
	}

}
