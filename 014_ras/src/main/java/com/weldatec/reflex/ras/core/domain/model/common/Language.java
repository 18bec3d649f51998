package com.weldatec.reflex.ras.core.domain.model.common;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A language consisting of a language id, an optional variant and an optional dialect.
 */
public class Language {
    private final String languageId;
    /** The variant, used as the region of the locale */
    private final Optional<String> variantId;
    /** The dialect; only allowed if a variant is present */
    private final Optional<String> dialectId;
	/** Cache the used Locale */
	private final Locale locale;

    /** Create a Language with specified language. The variant and dialect are null */
    public Language(final String languageId)
    {
        this(languageId, null, null);
    }

    /**
     * Create a Language with specified language and variant.
     */
    public Language(final String languageId, final String variantId)
    {
        this(languageId, variantId, null);
    }

    /**
     * Create a Language with specified language, variant and dialect.
     * A dialect may only be given together with a variant.
     */
    public Language(final String languageId, final String variantId, final String dialectId)
    {
        // The language id is mandatory; a null id fails here before any locale is built.
        this.languageId = Preconditions.checkNotNull(languageId, "The argument 'languageId' must not be null.");

        this.variantId = Optional.fromNullable(variantId);
        this.dialectId = Optional.fromNullable(dialectId);

        // A dialect without a variant is rejected, so "de" plus a dialect alone throws
        // IllegalArgumentException.
        Preconditions.checkArgument(this.variantId.isPresent() || !this.dialectId.isPresent(), "A variant must be present if a dialect is specified.");

        // Create internal locale
		this.locale = determineLocale();
    }

    /**
     * The dialect is never part of the locale; only language and variant (as region) are set, so
     * "de-CH-xy" and "de-CH" share the locale de_CH.
     */
    private Locale determineLocale()
    {
        Locale.Builder builder = new Locale.Builder();
        builder.setLanguage(languageId);

        if (variantId.isPresent()) {
            // Locale.Builder rejects a region that is not two letters or three digits, so such a
            // variant makes the constructor throw IllformedLocaleException.
            builder.setRegion(variantId.get());
        }

        return builder.build();
    }

    public String getLanguageId() {
        return languageId;
    }

    public Optional<String> getVariantId() {
        return variantId;
    }

    public Optional<String> getDialectId() {
        return dialectId;
    }

	public Locale getLocale() {
		return locale;
	}

    /**
     * Renders id, variant and dialect joined by '-', e.g. "de-CH-xy"; the dialect is only printed
     * when a variant exists, matching the constructor rule.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(languageId);

        if (variantId.isPresent()) {
            builder.append('-')
                    .append(variantId.get());

            if (dialectId.isPresent()) {
                builder.append('-')
                        .append(dialectId.get());
            }
        }

        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hashCode(languageId, variantId, dialectId);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
        {
            return true;
        }

        if (!(other instanceof Language))
        {
            return false;
        }

        Language lang = (Language) other;

        return Objects.equal(languageId, lang.languageId) &&
                Objects.equal(variantId, lang.variantId) &&
                Objects.equal(dialectId, lang.dialectId);
    }

    /**
     * Accepts strings such as "de", "de-CH", "de-CH-xy" and the same with a ".suffix"; the suffix
     * is matched but discarded. Surrounding whitespace is trimmed first.
     */
    public static Language parse(String languageString) {

        Preconditions.checkNotNull(languageString, "languageString must not be null");
        languageString = languageString.trim();
        Preconditions.checkArgument(!languageString.equals(""), "languageString must not be blank or empty");

        // [1] Check if we have a language id and a variant with a dialect, followed by a suffix
        Pattern fullPattern = Pattern.compile("([^-]{2})-([^-]{2})-([^-]+)(\\.(.+)){1}");
        // The patterns are tried from most to least specific, and the first full match wins.
        // Language and variant must each be exactly two characters other than '-'.
        Matcher fullMatcher = fullPattern.matcher(languageString);

        // With a suffix, "de-CH-xy.foo" yields dialect "xy", because the dialect part cannot
        // contain a dot.
        if(fullMatcher.matches()) {
            String languageId = fullMatcher.group(1);
            String variantId = fullMatcher.group(2);
            String dialectId = fullMatcher.group(3);
            return new Language(languageId, variantId, dialectId);
        }

        // [2] Check if we have a language id and a variant with a dialect
        Pattern withDialectPattern = Pattern.compile("([^-]{2})-([^-]{2})-([^-]+)");
        Matcher withDialectMatcher = withDialectPattern.matcher(languageString);

        // Without a suffix the dialect takes the rest, including any dot, so "de-CH-x.y" is never
        // reached here because pattern [1] catches it first.
        if (withDialectMatcher.matches()) {
            String languageId = withDialectMatcher.group(1);
            String variantId = withDialectMatcher.group(2);
            String dialectId = withDialectMatcher.group(3);
            return new Language(languageId, variantId, dialectId);
        }

        // [3] Check if we have a language id and a variant
        Pattern withVariantPattern = Pattern.compile("([^-]{2})-([^-]{2})(\\.(.+))?");
        // Matches "de-CH" or "de-CH.foo"; a three-letter variant such as "de-CHE" falls through
        // every pattern and throws.
        Matcher withVariantMatcher = withVariantPattern.matcher(languageString);

        if (withVariantMatcher.matches()) {
            String languageId = withVariantMatcher.group(1);
            String variantId = withVariantMatcher.group(2);
            return new Language(languageId, variantId);
        }

        // [4] Check if we have an language id only
        Pattern withLanguagePattern = Pattern.compile("([^-]{2})(\\.(.+))?");
        Matcher withLanguageMatcher = withLanguagePattern.matcher(languageString);

        // Matches "de" or "de.foo"; a one- or three-letter id such as "deu" is rejected.
        if (withLanguageMatcher.matches()) {
            String languageId = withLanguageMatcher.group(1);
            return new Language(languageId);
        }

        // [5] Throw Exception
        throw new IllegalArgumentException(String.format("Language string '%s' could not be parsed as language", languageString));

    }

}
