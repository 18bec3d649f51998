package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderIdImpl;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;

/**
 * Holds parent result, name and value of an attribute; subclasses decide copying and the matching
 * descriptor type.
 */
public abstract class ResultAttributeImpl<T> implements ResultAttribute<T> {
    private final Result parentResult;
    private final String name;
    /**
     * Unlike name and parent, the value is not final, because setValue replaces it.
     */
    private T value;

    protected ResultAttributeImpl(Result parentResult, String name, T value) {
        this.parentResult = parentResult;
        this.name = name;
        this.value = value;
    }

    @Override
    public Result getParentResult() {
        return parentResult;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }

    /**
     * One placeholder, referenced in translations by the attribute name.
     */
    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        // A new array is built on every call, so callers may change it freely. Subclasses change
        // only the text, through getTranslationPlaceholderValue, never the placeholder id.
        return new TranslationPlaceholder[] {
                new TranslationPlaceholderImpl(new TranslationPlaceholderIdImpl(name), getTranslationPlaceholderValue()) };
    }

    /**
     * The value as text, or null without a value, which leaves the placeholder unreplaced.
     */
    protected String getTranslationPlaceholderValue() {
        return value == null ? null : value.toString();
    }
}
