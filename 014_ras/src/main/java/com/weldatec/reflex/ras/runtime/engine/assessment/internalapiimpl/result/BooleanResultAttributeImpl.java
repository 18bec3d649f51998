/*
 * A boolean result attribute that carries, beside its value, the text already translated for that
 * value, and hands that text back as its placeholder value instead of formatting the Boolean
 * itself.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.BooleanResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;

public class BooleanResultAttributeImpl extends ResultAttributeImpl<Boolean> implements BooleanResultAttribute {
  private final String translationForCurrentValue;


  public BooleanResultAttributeImpl(final Result parentResult, final String name, final Boolean value,
                                    final String translationForCurrentValue) {
    super(parentResult, name, value);
    this.translationForCurrentValue = translationForCurrentValue;
  }

  @Override
  public BooleanResultAttributeImpl createCopy() {
    // The copy keeps the same parent result, name, value and translated text.
    return new BooleanResultAttributeImpl(getParentResult(), getName(), getValue(), this.translationForCurrentValue);
  }

  @Override
  public boolean isOfDescriptorType(final ResultAttributeDescriptor descriptor) {
    // Matches only descriptors whose data type is a BooleanDataTypeDescriptor.
    return descriptor.getDataType() instanceof BooleanDataTypeDescriptor;
  }

  @Override
  protected String getTranslationPlaceholderValue() {
    return this.translationForCurrentValue;
  }

}
