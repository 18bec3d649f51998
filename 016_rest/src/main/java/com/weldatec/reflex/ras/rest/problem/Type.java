/*
 * Lists the problem types the REST layer can report, each pairing a URN identifier with a default
 * human-readable title. ProblemDetailsFactory picks one constant per exception or validation
 * error. When a constant is written to JSON, Jackson emits its URI instead of the constant name.
 * Sub-problems of knowledge-base files and invalid assessments share a URN prefix with their
 * parent type and add a path segment after a slash.
 */
package com.weldatec.reflex.ras.rest.problem;

import com.fasterxml.jackson.annotation.JsonValue;

import java.net.URI;
import java.net.URISyntaxException;

import static java.util.Objects.requireNonNull;

/**
 * Constant order carries no meaning in the shown code; clients see only the URI and title.
 */
public enum Type {
    UNKNOWN("urn:reflex:ras:errors:unknown", "Unknown error"),

    INCOMPATIBLE_KB("urn:reflex:ras:errors:incompatible-knowledge-base", "Incompatible knowledge base"),
    ALREADY_DEPLOYED("urn:reflex:ras:errors:duplicate-knowledge-base", "Knowledge base already deployed"),

    INVALID_KB_FILE_MISSING_MANIFEST("urn:reflex:ras:errors:invalid-knowledge-base-file/missing-manifest", "Invalid knowledge base file: missing manifest"),
    INVALID_KB_FILE_INVALID_ARCHIVE("urn:reflex:ras:errors:invalid-knowledge-base-file/invalid-archive", "Invalid knowledge base file: invalid archive"),
    INVALID_KB_FILE_DECODE_ERROR("urn:reflex:ras:errors:invalid-knowledge-base-file/decode-error", "Invalid knowledge base file: decode error"),
    KB_SINGLE_MODE_VALIDATION("urn:reflex:ras:errors:conflicting-knowledge-base-id", "Knowledge bases with different IDs/Cedents aren't allowed"),

    INVALID_ASSESSMENT("urn:reflex:ras:errors:invalid-assessment", "Invalid risk assessment"),
    INVALID_ASSESSMENT_UNDEFINED_QUESTION("urn:reflex:ras:errors:invalid-assessment/undefined-question", "Question not found"),
    INVALID_ASSESSMENT_UNDEFINED_ASSESSMENT_FACTOR("urn:reflex:ras:errors:invalid-assessment/undefined-assessment-factor", "Assessment factor not found"),
    INVALID_ASSESSMENT_UNDEFINED_INSURANCE_PRODUCT("urn:reflex:ras:errors:invalid-assessment/undefined-insurance-product", "Insurance product not found"),
    INVALID_ASSESSMENT_INVALID_PRODUCT_RIDER_COMBINATION_DUE_TO_LANGUAGE("urn:reflex:ras:errors:invalid-assessment/invalid-product-rider-combination", "The combination of product and rider is not supported due to a missing common language"),
    INVALID_ASSESSMENT_INVALID_QUESTION_TYPE("urn:reflex:ras:errors:invalid-assessment/invalid-question-type", "The questions type differs from its definition"),
    INVALID_ASSESSMENT_INVALID_QUESTION_SCOPE("urn:reflex:ras:errors:invalid-assessment/invalid-question-scope", "The questions scope is not valid"),
    INVALID_ASSESSMENT_UNDEFINED_QUESTION_TYPE("urn:reflex:ras:errors:invalid-assessment/undefined-question-type", "The question type is unknown"),
    INVALID_ASSESSMENT_CALCULATED_VARIABLE_ANSWERED("urn:reflex:ras:errors:invalid-assessment/calculated-variable-answered", "The variable is calculated and must not be answered"),
    INVALID_ASSESSMENT_PRODUCT_SELECTED_MULTIPLE_TIMES("urn:reflex:ras:errors:invalid-assessment/product-selected-multiple-times", "A product has been selected multiple times"),
    INVALID_ASSESSMENT_DUPLICATE_RIDER_SELECTED("urn:reflex:ras:errors:invalid-assessment/duplicate-rider-selected", "A rider has been selected multiple times for the same product"),
    INVALID_ASSESSMENT_INVALID_LANGUAGE("urn:reflex:ras:errors:invalid-assessment/invalid-language", "The selected language is not supported"),
    INVALID_ASSESSMENT_INVALID_UNIT("urn:reflex:ras:errors:invalid-assessment/invalid-unit", "The unit of an answer is not supported by the question"),
    INVALID_ASSESSMENT_INVALID_SELECTION_OPTION("urn:reflex:ras:errors:invalid-assessment/invalid-selection-option", "The given answer is not a valid selection option"),

    /**
     * Unlike its name, this constant's URN sits under the invalid-assessment prefix like the other
     * assessment sub-problems.
     */
    INVALID_SEARCH_FACTOR("urn:reflex:ras:errors:invalid-assessment/invalid-assessment-search-factor", "The given answer for this assessment factor search is not valid");

    /**
     * Parsed once when the enum initializes, so getUri never repeats the syntax check.
     */
    private final URI uri;
    private final String defaultTitle;

    /**
     * A malformed string is rethrown as IllegalArgumentException with the offending text. Because
     * this runs during enum initialization, one bad constant makes the whole Type class fail to
     * load. Both arguments must be non-null, and the URI is checked before the title.
     */
    Type(String uriString, String defaultTitle) {
        requireNonNull(uriString, "URI string must not be null.");
        try {
            this.uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("String '" + uriString + "' is not a valid URI.", e);
        }
        this.defaultTitle = requireNonNull(defaultTitle, "Default title must not be null.");
    }

    @JsonValue
    public URI getUri() {
        return uri;
    }

    /**
     * The title comes from the constant declaration, and the enum offers no way to override it.
     */
    public String getDefaultTitle() {
        return defaultTitle;
    }
}
