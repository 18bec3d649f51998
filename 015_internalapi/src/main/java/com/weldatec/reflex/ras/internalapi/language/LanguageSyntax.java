package com.weldatec.reflex.ras.internalapi.language;

import java.util.regex.Pattern;

/**
 * <p>This class defines the syntax of the scenario language. The following regular expressions can be composed to form <strong>scenario language regular expressions</strong>:</p>
 * 
 * <ul>
 *	 <li>
 *	 	<strong>KEY:</strong> <code>[^$\[\]]+</code>
 *	 </li>
 *	 <li>
 *	 	<strong>KEY_UNIT:</strong> <code>\[unit\][^$\[\]]+</code>
 *	 </li>
 *	 <li>
 *	 	<strong>LONG_UNIT:</strong> <code>\[long\]([^$\[\]]|\\\$|\\\]|\\\[)+</code>
 *	 </li>
 *	 <li>
 *	 	<strong>ABBR_UNIT:</strong> <code>\[abbr\]([^$\[\]]|\\\$|\\\]|\\\[)+</code>
 *	 </li>
 *	 <li>
 *	 	<strong>VALUE:</strong> <code>^([^$\[\]]|\\\$|\\\]|\\\[)*(\$\[id=[^$,\[\]]+(\s*,\s*type=(date|number|list|((number.)?(unit.long|unit.abbr))))?\]([^$\[\]]|\\\$|\\\]|\\\[)*)*$</code>
 *	 </li>
 * </ul>
 *
 * <p>The following variables can be used</p>
 * 
 * <ul>
 * <li>
 * 	<strong>TEXT_VAR:</strong> <code>\$\[id=[^$,\[\]]+\]</code>
 * </li>
 * <li>
 * 	<strong>LIST_VAR:</strong> <code>\$\[id=[^$,\[\]]+\s*,\s*type=list\]</code>
 * </li>
 * <li>
 * 	<strong>DATE_VAR:</strong> <code>\$\[id=[^$,\[\]]+\s*,\s*type=date\]</code>
 * </li>
 * <li>
 * 	<strong>NUMBER_VAR:</strong> <code>\$\[id=[^$,\[\]]+\s*,\s*type=number\]</code>
 * </li>
 * <li>
 * 	<strong>NUMBER_UNIT_VAR:</strong> <code>\$\[id=[^$,\[\]]+\s*,\s*type=((number.)?(unit.long|unit.abbr))\]</code>
 * </li>
 * <li>
 * 	<strong>ANY_VAR:</strong> <code>\$\[id=[^$,\[\]]+(\s*,\s*type=(date|number|list|((number.)?(unit.long|unit.abbr))))?\]</code>
 * </li>
 * <li>
 * 	<strong>VALUE_UNIT:</strong> <code>\[long\]([^$\[\]]|\\\$|\\\]|\\\[)+\[abbr\]([^$\[\]]|\\\$|\\\]|\\\[)+</code>
 * </li>
 * </ul>
 * 
 * <p>All expressions are case-insensitive by default.</p>
 * 
 *
 */
public final class LanguageSyntax {

	/**
	 * Holds only constants and patterns, so it is never instantiated.
	 */
	private LanguageSyntax() {
	}

	//identifier keys
	/** The ID identifier as a simple string (i.e. "id"). */
	public static final String ID_IDENTIFIER = "id";
	/** The TYPE identifier as a simple string (i.e. "type"). */
	public static final String TYPE_IDENTIFIER = "type";
	
	/** The DATE identifier as a simple string (i.e. "date"). */
	public static final String DATE_IDENTIFIER = "date";
	/** The NUMBER identifier as a simple string (i.e. "number"). */
	public static final String NUMBER_IDENTIFIER = "number";
	/** The LIST identifier as a simple string (i.e. "list"). */
	public static final String LIST_IDENTIFIER = "list";
	/** The UNIT identifier as a simple string (i.e. "unit"). */
	public static final String UNIT_IDENTIFIER = "unit";
	
	//sub-identifiers
	/** The LONG unit sub-identifier as a simple string (i.e. "long"). */
	public static final String LONG_UNIT_IDENTIFIER = "long";
	/** The ABBR unit sub-identifier as a simple string (i.e. "abbr"). */
	public static final String ABBR_UNIT_IDENTIFIER = "abbr";

	// syntax pieces
	private static final String REGEX_NO_RESERVED_CHARS = "[^$\\[\\]]";
	/**
	 * One text character: either a character that is not '$', '[' or ']', or one of those three
	 * escaped with a backslash. For example, "a\$b" counts as three units.
	 */
	private static final String REGEX_NO_RESERVED_CHARS_OR_ESCAPED ="([^$\\[\\]]|\\\\\\$|\\\\\\]|\\\\\\[)";
	/**
	 * The id may not contain ',', so the first comma always starts the type part.
	 */
	private static final String REGEX_ID ="id=[^$,\\[\\]]+";
	private static final String REGEX_TYPE ="\\s*,\\s*type=";
	/**
	 * The '.' is unescaped and matches any character, so "unit-long" and "number_unit.abbr" are
	 * also accepted.
	 */
	private static final String REGEX_UNIT ="((number.)?(unit.long|unit.abbr))";
	
	// key, value and value unit patterns
	public static final Pattern NORMAL_KEY_PATTERN = Pattern.compile(
			REGEX_NO_RESERVED_CHARS + "+",
			Pattern.CASE_INSENSITIVE);
	/**
	 * The private REGEX_ strings repeat the public patterns as plain text; editing a pattern
	 * without its string lets them drift apart.
	 */
	private static final String REGEX_KEY =
			REGEX_NO_RESERVED_CHARS + "+";
	public static final Pattern KEY_UNIT_PATTERN = Pattern.compile(
			"\\[unit\\][^$\\[\\]]+",
			Pattern.CASE_INSENSITIVE);
	private static final String REGEX_KEY_UNIT = "\\[unit\\][^$\\[\\]]+";
	/**
	 * Anchored at both ends, so the whole value must be text plus zero or more variables. An
	 * unescaped '$', '[' or ']' outside a variable makes it fail. For example, "Sum: $[id=x,
	 * type=number] EUR" matches, but "a [b" does not.
	 */
	public static final Pattern VALUE_PATTERN = Pattern.compile(
			"^" + 
			
			// text before declarative statement
			REGEX_NO_RESERVED_CHARS_OR_ESCAPED + "*" +
			//variable
			"(" + "\\$\\[" + REGEX_ID + 
			// optional type
			"(" + REGEX_TYPE + 
			// (date|number|list|unit)
			"(" + DATE_IDENTIFIER +
			"|" +
			NUMBER_IDENTIFIER +
			"|" +
			LIST_IDENTIFIER +
			"|" +
			REGEX_UNIT + 
			")" + 
			")?" +
			"\\]" + 
			// text after variable
			// further variables?
			REGEX_NO_RESERVED_CHARS_OR_ESCAPED + "*" +
			")*"  + 
			"$",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Both unit parts need at least one character; the long part must come before the abbr part.
	 */
	private static final String REGEX_UNIT_LONG = "\\[long\\]([^$\\[\\]]|\\\\\\$|\\\\\\]|\\\\\\[)+";
	private static final String REGEX_UNIT_ABBR = "\\[abbr\\]([^$\\[\\]]|\\\\\\$|\\\\\\]|\\\\\\[)+";
	public static final Pattern VALUE_UNIT_PATTERN = Pattern.compile(
			REGEX_UNIT_LONG + REGEX_UNIT_ABBR,
			Pattern.CASE_INSENSITIVE);
	private static final String REGEX_VALUE_UNIT = "\\[long\\]([^$\\[\\]]|\\\\\\$|\\\\\\]|\\\\\\[)+\\[abbr\\]([^$\\[\\]]|\\\\\\$|\\\\\\]|\\\\\\[)+";
	
	/**
	 * Matches any single variable: either with no type, or with one of the allowed types.
	 */
	private static final String REGEX_VARIABLE = "\\$\\[id=[^$,\\[\\]]+(\\s*,\\s*type=(date|number|list|((number.)?(unit.long|unit.abbr))))?\\]";

	/**
	 * Only an untyped variable matches, because ',' is excluded from the id. For example, "$[id=x,
	 * type=date]" does not match.
	 */
	public static final Pattern TEXT_VARIABLE_PATTERN = Pattern.compile(
			"\\$\\[" +
			ID_IDENTIFIER + "=[^$,\\[\\]]+"  +
			"\\]",
			Pattern.CASE_INSENSITIVE);
	private static final String REGEX_TEXT_VARIABLE = "\\$\\[id=[^$,\\[\\]]+\\]";
	
	public static final Pattern LIST_VARIABLE_PATTERN = Pattern.compile(
			"\\$\\[" +
			ID_IDENTIFIER + "=[^$,\\[\\]]+\\s*,\\s*" +
			TYPE_IDENTIFIER + "=" +
			LIST_IDENTIFIER + 
			"\\]",
			Pattern.CASE_INSENSITIVE);
	private static final String REGEX_LIST_VARIABLE = "\\$\\[id=[^$,\\[\\]]+\\s*,\\s*type=list\\]";
	
	public static final Pattern DATE_VARIABLE_PATTERN = Pattern.compile(
			"\\$\\[" +
			ID_IDENTIFIER + "=[^$,\\[\\]]+\\s*,\\s*" +
			TYPE_IDENTIFIER + "=" +
			DATE_IDENTIFIER + 
			"\\]",
			Pattern.CASE_INSENSITIVE);
	private static final String REGEX_DATE_VARIABLE = "\\$\\[id=[^$,\\[\\]]+\\s*,\\s*type=date\\]";
	
	public static final Pattern NUMBER_VARIABLE_PATTERN = Pattern.compile(
			"\\$\\[" +
			ID_IDENTIFIER + "=[^$,\\[\\]]+\\s*,\\s*" +
			TYPE_IDENTIFIER + "=" +
			NUMBER_IDENTIFIER + 
			"\\]",
			Pattern.CASE_INSENSITIVE);
	private static final String REGEX_NUMBER_VARIABLE = "\\$\\[id=[^$,\\[\\]]+\\s*,\\s*type=number\\]";
	
	/**
	 * The optional "number" prefix allows for example "$[id=x, type=number.unit.abbr]" as well as
	 * "$[id=x, type=unit.abbr]".
	 */
	public static final Pattern UNIT_VARIABLE_PATTERN = Pattern.compile(
			"\\$\\[" +
			ID_IDENTIFIER + "=[^$,\\[\\]]+\\s*,\\s*" +
			TYPE_IDENTIFIER + "=((" +
				NUMBER_IDENTIFIER + "." +
			")?" +
			"(" + UNIT_IDENTIFIER + "." + LONG_UNIT_IDENTIFIER + "|" + UNIT_IDENTIFIER + "." + ABBR_UNIT_IDENTIFIER + 
			"))\\]",
			Pattern.CASE_INSENSITIVE);
	private static final String REGEX_UNIT_VARIABLE = "\\$\\[id=[^$,\\[\\]]+\\s*,\\s*type=((number.)?(unit.long|unit.abbr))\\]";
	/**
	 * Works like VALUE_PATTERN but uses the shared REGEX_VARIABLE piece.
	 */
	private static final String REGEX_TEXT_WITH_OPTIONAL_VARIABLE = 
		"^" +
		REGEX_NO_RESERVED_CHARS_OR_ESCAPED + "*" + //text before variable
		"("
		+ REGEX_VARIABLE +
		REGEX_NO_RESERVED_CHARS_OR_ESCAPED + "*" + //text after variable
		")*"
		+ "$";
}
