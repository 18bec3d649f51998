/*
 * Holds one named translation: a main text plus optional help, sub and info texts. The short
 * constructor passes null for the three optional texts, so their getters may return null.
 * TranslationSupport.getMainTranslation falls back to a default when the main text is null.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.translation;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

public class TranslationDescriptor extends AbstractModelDescriptor {
    private final String mainTranslation;
    private final String helpText;
    private final String subText;
    private final String infoText;

    public TranslationDescriptor(String name, String mainTranslation) {
        this(name, mainTranslation, null, null, null);
    }

    public TranslationDescriptor(String name, String mainTranslation, String helpText, String subText, String infoText) {
        super(name);
        this.mainTranslation = mainTranslation;
        this.helpText = helpText;
        this.subText = subText;
        this.infoText = infoText;
    }

    public String getMainTranslation() {
        return mainTranslation;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getSubText() {
        return subText;
    }

	public String getInfoText() {
		return infoText;
	}
}
