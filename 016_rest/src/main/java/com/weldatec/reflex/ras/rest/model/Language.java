/*
 * Holds a language code as its raw string and splits it into language, country and dialect parts
 * when it is constructed. A string that does not fit the pattern is rejected at once. The raw
 * string alone decides equality and hashing, and @JsonValue on toString with @JsonCreator on the
 * constructor makes it travel through JSON as a bare string. The nested Converter turns it into
 * the core domain Language, and the nested Factory builds one from a domain Language by re-parsing
 * its toString.
 */
package com.weldatec.reflex.ras.rest.model;

import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY;
import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonValue;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.ModelConverter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A language code of the form language[-COUNTRY[-dialect]] (e.g. en, de-CH).
 */
@JsonAutoDetect(fieldVisibility = ANY, creatorVisibility = NONE, getterVisibility = NONE, isGetterVisibility = NONE, setterVisibility = NONE)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Language extends AbstractModelObject {

    /**
     * The whole input must match: two lowercase letters, then optionally a hyphen and two
     * uppercase letters, then optionally a hyphen and word characters. A dialect can only appear
     * after a country.
     */
    private static final Pattern LanguagePattern = Pattern.compile("([a-z]{2})(?:-([A-Z]{2})(?:-([\\w]+))?)?");

    private String value;
    private String languageCode;
    private String countryCode;
    private String dialect;

    public static Factory from(com.weldatec.reflex.ras.core.domain.model.common.Language rasLanguage) {
        return new Factory(rasLanguage);
    }

    @JsonCreator
    public Language(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Language value must not be null.");
        }

        this.value = value;

        Matcher defaultLanguageMatcher = LanguagePattern.matcher(value);
        if (defaultLanguageMatcher.matches()) {
            // groupCount reports the groups defined in the pattern, which is always 3, so both
            // branches below run. A group that took no part in the match returns null, so "de"
            // yields de/null/null, "de-CH" yields de/CH/null and "en-US-x1" yields en/US/x1.
            int matchedGroupsCount = defaultLanguageMatcher.groupCount();
            this.languageCode = defaultLanguageMatcher.group(1);
            if (matchedGroupsCount > 1) {
                this.countryCode = defaultLanguageMatcher.group(2);
            }
            if (matchedGroupsCount > 2) {
                this.dialect = defaultLanguageMatcher.group(3);
            }
        } else {
            // Input such as "EN", "de_CH" or "" fails matches() and is rejected, so every instance
            // has a non-null languageCode.
            throw new IllegalArgumentException("Illegal language: " + value);
        }
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getDialect() {
        return this.dialect;
    }

    @Override
    public int hashCode() {
        // The hash uses the raw string so that it stays consistent with equals.
        return this.value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // The exact class is compared, so an instance of a subclass never equals a plain Language
        // even with the same value.
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        Language other = (Language) obj;
        return this.value.equals(other.value);
    }

    /**
     * For Jackson serialization use. @see {@link com.fasterxml.jackson.annotation.JsonValue}
     */
    @Override
    @JsonValue
    public String toString() {
        return this.value;
    }

    /**
     * The Locale constructor is chosen by which parts are present. The pattern forbids a dialect
     * without a country, so the final branch always has a non-null countryCode.
     */
    public java.util.Locale toLocale() {
        if (this.countryCode == null && this.dialect == null) {
            return new java.util.Locale(this.languageCode);
        }

        if (this.countryCode != null && this.dialect == null) {
            return new java.util.Locale(this.languageCode, this.countryCode);
        }

        return new java.util.Locale(this.languageCode, this.countryCode, this.dialect);
    }

    public Converter convert() {
        return new Converter(this);
    }

    public static final class Converter implements ModelConverter<Language> {

        private final Language restLanguage;

        private Converter(Language restLanguage) {
            this.restLanguage = restLanguage;
        }

        public com.weldatec.reflex.ras.core.domain.model.common.Language toRASLanguage() {
            try {
                // Any runtime failure in the domain constructor is wrapped in a
                // ModelConversionException that carries this REST language.
                return new com.weldatec.reflex.ras.core.domain.model.common.Language(this.restLanguage.getLanguageCode(), this.restLanguage.getCountryCode(), this.restLanguage.getDialect());
            } catch (RuntimeException re) {
                throw new ModelConversionException(this.restLanguage, re);
            }
        }
    }

    public static final class Factory {

        private final com.weldatec.reflex.ras.core.domain.model.common.Language rasLanguage;

        private Factory(com.weldatec.reflex.ras.core.domain.model.common.Language rasLanguage) {
            this.rasLanguage = rasLanguage;
        }

        public Language create() {
            // The domain value's toString is parsed again by the constructor, so it must fit the
            // pattern or an IllegalArgumentException is thrown.
            return new Language(this.rasLanguage.toString());
        }
    }

}
