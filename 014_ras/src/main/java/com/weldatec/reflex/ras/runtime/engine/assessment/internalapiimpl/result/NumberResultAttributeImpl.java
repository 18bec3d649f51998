/*
 * Represents a numeric result attribute that keeps its BigDecimal value and a formatter that
 * decides how the number is rendered when it fills a translation placeholder. The factory passes
 * in a formatter built from the descriptor's rounding and display precision, and the shorter
 * constructor falls back to a plain to-string formatter.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.NumberResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.NumberValueImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.ToStringValueFormatter;

import java.math.BigDecimal;

public class NumberResultAttributeImpl extends ResultAttributeImpl<BigDecimal> implements NumberResultAttribute {
    /**
     * The same formatter instance goes to copies made by createCopy, so a copy renders the number
     * the same way.
     */
    private final NumberValueFormatter numberValueFormatter;

    public NumberResultAttributeImpl(Result parentResult, String name, BigDecimal value,
                                     NumberValueFormatter numberValueFormatter) {
        super(parentResult, name, value);
        this.numberValueFormatter = numberValueFormatter;
    }

    public NumberResultAttributeImpl(Result parentResult, String name, BigDecimal value) {
        this(parentResult, name, value, new ToStringValueFormatter());
    }

    @Override
    public NumberResultAttributeImpl createCopy() {
        return new NumberResultAttributeImpl(getParentResult(), getName(), getValue(), numberValueFormatter);
    }

    @Override
    public boolean isOfDescriptorType(ResultAttributeDescriptor descriptorType) {
        return descriptorType.getDataType() instanceof NumberDataTypeDescriptor;
    }

    @Override
    protected String getTranslationPlaceholderValue() {
        // Formatting runs on every call and is not cached, so the placeholder text always reflects
        // the stored value and formatter.
        return numberValueFormatter.format(new NumberValueImpl(getValue()));
    }
}
