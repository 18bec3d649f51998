/*
 * An Identifier that also carries a display label and optional help text for translation support.
 * The label is required and checked for null. The help text may be null, and the three-argument
 * constructor sets it to null.
 */
package com.weldatec.reflex.ras.api.assessment;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.common.TranslationSupport;

public class LabeledIdentifier<T> extends Identifier<T> implements TranslationSupport {
    private final String label;
    private final String helpText;

    public LabeledIdentifier(String value, Class<T> type, String label) {
        this(value, type, label, null);
    }

    public LabeledIdentifier(String value, Class<T> type, String label, String helpText) {
        super(value, type);
        this.helpText = helpText;
        this.label = Preconditions.checkNotNull(label, "Parameter 'label' must not be null");
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getHelpText() {
        return helpText;
    }
}
