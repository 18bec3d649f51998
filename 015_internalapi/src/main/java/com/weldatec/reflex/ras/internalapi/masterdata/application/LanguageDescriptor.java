/*
 * Identifies a language by its id, which the constructor passes on as the descriptor name.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.application;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

public class LanguageDescriptor extends AbstractModelDescriptor {

	public LanguageDescriptor(final String languageId) {
		super(languageId);
	}
}
