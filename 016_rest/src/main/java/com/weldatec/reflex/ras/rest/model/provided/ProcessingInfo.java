package com.weldatec.reflex.ras.rest.model.provided;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.rest.model.MetadataInfo;

/**
 * Value object to store processing errors and warnings that occurred during
 * import of data to a RAS initiative.
 *
 * <p>This data object, that is not part of the official YoubaseRAS API, is
 * stored in the 'metadata' of the parent element to which processing was applied.
 * That way, the result can be checked later and processing errors can even be
 * communicated in situations where it was not possible to put the erroneous
 * element in a valid state.</p>
 *
 * <p>As an example, if answer data from the ImportModel-Data API could potentially
 * be no longer valid, parsing errors or similar information is stored in an
 * {@link ProcessingInfo} instance that is attached to the answer, instead
 * to communicating individually for all answers in the model.</p>
 */
public class ProcessingInfo extends MetadataInfo {
	private static final String METADATA_KEY = "processing";
	private static final String ATTRIBUTE_ERROR = "error";
	private static final String ATTRIBUTE_WARNING = "warning";

	static {
		// Registers the class under the "processing" metadata key when the class loads, before any
		// instance is stored.
		register(ProcessingInfo.class, METADATA_KEY);
	}

	/**
	 * @return whether an error message is present
	 */
	public boolean hasError() {
		return hasAttribute(ATTRIBUTE_ERROR);
	}

	/**
	 * @return the error message or null
	 */
	public String getError() {
		return getAttribute(ATTRIBUTE_ERROR, String.class);
	}

	public void setError(String error) {
		setAttribute(ATTRIBUTE_ERROR, error);
	}

	/**
	 * @return whether a warning message is present
	 */
	public boolean hasWarning() {
		return hasAttribute(ATTRIBUTE_WARNING);
	}

	/**
	 * @return the warning or null
	 */
	public String getWarning() {
		return getAttribute(ATTRIBUTE_WARNING, String.class);
	}

	public void addWarning(String warning) {
		// Joins warnings into one string, adding a period if needed. For example, "a" then "b"
		// gives "a. b", and "a." then "b" gives "a. b".
		StringBuilder joiner = new StringBuilder(Optional.fromNullable(getWarning()).or(""));
		if (joiner.length() == 0) {
			joiner.append(warning);
		} else {
			if (joiner.charAt(joiner.length() - 1) != '.') {
				joiner.append(".");
			}
			joiner.append(" ").append(warning);
		}
		setAttribute(ATTRIBUTE_WARNING, joiner.toString());
	}

}
