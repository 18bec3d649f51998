package com.weldatec.reflex.ras.internalapi.masterdata.rating;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractSimpleDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Map;
import java.util.Objects;

/**
 * Attribute a result may carry, with the simple data type of its value; the name serves as
 * fallback translation.
 */
public class ResultAttributeDescriptor extends AbstractModelDescriptor implements TranslationSupport {

    private static final long serialVersionUID = 1L;

    private final AbstractSimpleDataTypeDescriptor dataType;
    private final Map<String, TranslationDescriptor> availableTranslations;

    public ResultAttributeDescriptor(String resultAttributeName, AbstractSimpleDataTypeDescriptor dataType,
            Map<String, TranslationDescriptor> availableTranslations) {
        super(resultAttributeName);
        this.dataType = dataType;
        this.availableTranslations = availableTranslations;
    }

    public AbstractSimpleDataTypeDescriptor getDataType() {
        return dataType;
    }

    @Override
    public Map<String, TranslationDescriptor> getTranslations() {
        return availableTranslations;
    }

    @Override
    public String getDefaultTranslation() {
        return getName();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dataType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        ResultAttributeDescriptor other = (ResultAttributeDescriptor) obj;
        return super.equals(other) && Objects.equals(dataType, other.dataType);
    }
}
