/*
 * Holds shared string constants for language handling. These are the default identifiers for
 * language, dialect, variant and scenario, and the keys for technical translations such as boolean
 * labels and assessment-variable validation errors. It also holds the English texts used by
 * default for the boolean labels.
 */
package com.weldatec.reflex.ras.internalapi.language;

public class InternalApiLanguageConstants {
	
	/**
	 * All four default identifiers use the same literal, so a comparison against any one of them
	 * matches the same string.
	 */
	public static final String LANGUAGE_ID_DEFAULT = "default";
	public static final String DIALECT_ID_DEFAULT = "default";
	public static final String VARIANT_ID_DEFAULT = "default";
	public static final String SCENARIO_ID_DEFAULT = "default";
	
	//translation keys
	//technical translations
	public static final String TRANSLATION_KEY_BOOLEAN_TRUE = "Boolean.true";
	public static final String TRANSLATION_KEY_BOOLEAN_FALSE = "Boolean.false";
	/**
	 * Each error key below is this prefix followed by a rule name. For example, the max-value key
	 * is Technical_AssessmentVariable_MaxValueExceeded.
	 */
	public static final String TRANSLATION_KEY_ERROR_PREFIX = "Technical_AssessmentVariable_";
	public static final String TRANSLATION_KEY_ERROR_MINVALUE = TRANSLATION_KEY_ERROR_PREFIX + "MinValueNotReached";
	public static final String TRANSLATION_KEY_ERROR_MAXVALUE = TRANSLATION_KEY_ERROR_PREFIX + "MaxValueExceeded";
	public static final String TRANSLATION_KEY_ERROR_MINFACTORCOUNT = TRANSLATION_KEY_ERROR_PREFIX + "MinFactorCountNotReached";
	public static final String TRANSLATION_KEY_ERROR_MAXFACTORCOUNT = TRANSLATION_KEY_ERROR_PREFIX + "MaxFactorCountExceeded";
	public static final String TRANSLATION_KEY_ERROR_MINLENGTH = TRANSLATION_KEY_ERROR_PREFIX + "MinLengthNotReached";
	public static final String TRANSLATION_KEY_ERROR_MAXLENGTH = TRANSLATION_KEY_ERROR_PREFIX + "MaxLengthExceeded";
	public static final String TRANSLATION_KEY_ERROR_REGEX = TRANSLATION_KEY_ERROR_PREFIX + "DoesNotMatchRegex";
	public static final String TRANSLATION_KEY_ERROR_EXCLUSIVE = TRANSLATION_KEY_ERROR_PREFIX + "ExclusiveOptionCombined";
	public static final String TRANSLATION_KEY_PREFIX_DATE_FORMAT = "Technical_DateFormat";
	
	/**
	 * The size keys are built the same way, for example
	 * Technical_AssessmentVariable_MinSizeNotReached.
	 */
	public static final String TRANSLATION_KEY_ERROR_MINSIZE = TRANSLATION_KEY_ERROR_PREFIX + "MinSizeNotReached";
	public static final String TRANSLATION_KEY_ERROR_MAXSIZE = TRANSLATION_KEY_ERROR_PREFIX + "MaxSizeExceeded";
	
	//default values for technical translations
	public static final String DEFAULT_VALUE_BOOLEAN_TRUE = "Yes";
	/**
	 * These are the default texts for the Boolean.true and Boolean.false keys above.
	 */
	public static final String DEFAULT_VALUE_BOOLEAN_FALSE = "No";
}
