/*
 * Groups declarative statement descriptors by the language each one reports, so that every
 * descriptor for a language can be fetched from one multimap. The index is built once in the
 * constructor and never changes afterwards, and NONE wraps an empty collection.
 */
package com.weldatec.reflex.ras.internalapi.language;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.DeclarativeStatementDescriptor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class DeclarativeStatementTranslations implements Serializable {
	
	public static final DeclarativeStatementTranslations NONE = new DeclarativeStatementTranslations(Collections.emptyList());	
	
	private final Multimap<String, DeclarativeStatementDescriptor> declarativeStatementDescriptorsByLanguage;
	
	public DeclarativeStatementTranslations(Collection<DeclarativeStatementDescriptor> declarativeStatementDescriptors) {
		// Multimaps.index keeps the input order within each language and returns an immutable
		// multimap, so a descriptor whose getLanguage returns null makes construction fail.
		this.declarativeStatementDescriptorsByLanguage = Multimaps.index(declarativeStatementDescriptors, DeclarativeStatementDescriptor::getLanguage);
	}

	public Multimap<String, DeclarativeStatementDescriptor> getMultimap() {
		return declarativeStatementDescriptorsByLanguage;
	}
}
