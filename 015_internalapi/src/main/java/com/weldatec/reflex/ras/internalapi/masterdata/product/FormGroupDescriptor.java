/*
 * Names a form group and carries its tags and a map of translations keyed by language. getHelpText
 * and getSubText look the language up in that map and return null when it has no entry, while
 * getDefaultTranslation falls back to the group's name. The tags and map are stored as given, and
 * no equals or hashCode is defined here.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TagInstanceDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class FormGroupDescriptor extends AbstractModelDescriptor implements TranslationSupport {
	private static final long serialVersionUID = 1L;
	private final Set<TagInstanceDescriptor> tags;
	private final Map<String, TranslationDescriptor> translations;

	public FormGroupDescriptor(String name, Map<String, TranslationDescriptor> translations) {
		// Supplies an immutable empty tag set when the caller has no tags, so getTags returns an
		// empty set rather than null.
		this(name, Collections.emptySet(), translations);
	}

	public FormGroupDescriptor(String name, Set<TagInstanceDescriptor> tags, Map<String, TranslationDescriptor> translations) {
		super(name);
		this.tags = tags;
		this.translations = translations;
	}

	public Set<TagInstanceDescriptor> getTags() {
		return tags;
	}

	@Override
	public Map<String, TranslationDescriptor> getTranslations() {
		return translations;
	}

	@Override
	public String getDefaultTranslation() {
		// The group name serves as the default text when no language-specific translation is used.
		return getName();
	}

	/**
	 * Convenience method
	 * @see TranslationSupport#getTranslations()
	 */
	public String getHelpText(String language) {
		// The translations map must be non-null, otherwise this lookup throws
		// NullPointerException; a missing language gives null rather than an exception.
		TranslationDescriptor translation = this.translations.get(language);
		if (translation == null) {
			return null;
		}
		// May still be null if the stored translation has no help text.
		return translation.getHelpText();
	}

	/**
	 * Convenience method
	 * @see TranslationSupport#getTranslations()
	 */
	public String getSubText(String language) {
		TranslationDescriptor translation = this.translations.get(language);
		if (translation == null) {
			return null;
		}
		return translation.getSubText();
	}

}
