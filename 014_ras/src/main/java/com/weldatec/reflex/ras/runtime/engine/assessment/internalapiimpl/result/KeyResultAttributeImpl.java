/*
 * Represents a result attribute whose value is a key string and which carries separate text to
 * fill a translation placeholder in place of the key. The superclass keeps the parent, name and
 * value, and this class adds only that placeholder text and its rules for copying and for checking
 * the descriptor type.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.KeyResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractSimpleDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.KeyDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;

public class KeyResultAttributeImpl extends ResultAttributeImpl<String> implements KeyResultAttribute {

    /**
     * Text returned for translation placeholders; it is fixed at construction and passed on
     * unchanged by createCopy.
     */
    private final String rawTranslationTemplate;

    public KeyResultAttributeImpl(Result parentResult, String name, String value, String rawTranslationTemplate) {
        super(parentResult, name, value);
        this.rawTranslationTemplate = rawTranslationTemplate;
    }

    public KeyResultAttributeImpl(Result flexRuleResult, String attributeName, String attributeValue) {
        // With no separate template, the key doubles as placeholder text, so a value "A1" fills
        // the placeholder with "A1".
        this(flexRuleResult, attributeName, attributeValue, attributeValue);
    }

    @Override
    public KeyResultAttributeImpl createCopy() {
        return new KeyResultAttributeImpl(getParentResult(), getName(), getValue(), rawTranslationTemplate);
    }

    @Override
    public boolean isOfDescriptorType(ResultAttributeDescriptor descriptorType) {
        AbstractSimpleDataTypeDescriptor dataType = descriptorType.getDataType();
        // Matches any descriptor whose data type is a key type, whatever the attribute's name or
        // value.
        return dataType instanceof KeyDataTypeDescriptor;
    }

    @Override
    protected String getTranslationPlaceholderValue() {
        return rawTranslationTemplate;
    }
}
