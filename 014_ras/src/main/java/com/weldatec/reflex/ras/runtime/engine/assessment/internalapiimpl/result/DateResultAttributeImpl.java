/*
 * A date result attribute whose placeholder text comes from a DateValueFormatter applied to the
 * stored date; when no formatter is given, a ToStringValueFormatter is used.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.internalapi.assessment.result.DateResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.ToStringValueFormatter;

import java.util.Date;

public class DateResultAttributeImpl extends ResultAttributeImpl<Date> implements DateResultAttribute {
  private final DateValueFormatter dateValueFormatter;

  private Date dateValue;

  public DateResultAttributeImpl(final Result parentResult, final String name, final Date dateValue,
      final DateValueFormatter dateValueFormatter) {
    super(parentResult, name, dateValue);
    // The date is kept here as well as in the superclass, and both createCopy and the placeholder
    // text read this field.
    this.dateValue = dateValue;
    this.dateValueFormatter = dateValueFormatter;
  }

  public DateResultAttributeImpl(final Result parentResult, final String name, final Date value) {

    this(parentResult, name, value, new ToStringValueFormatter());
  }

  @Override
  public DateResultAttributeImpl createCopy() {
    // The copy shares this object's Date instance and formatter rather than creating new ones.
    return new DateResultAttributeImpl(this.getParentResult(), this.getName(), this.dateValue,
        this.dateValueFormatter);
  }

  @Override
  public boolean isOfDescriptorType(final ResultAttributeDescriptor descriptor) {
    return descriptor.getDataType() instanceof DateDataTypeDescriptor;
  }

  @Override
  protected String getTranslationPlaceholderValue() {
    // The whole text comes from the formatter, so the same date can read differently depending on
    // which formatter the constructor received.
    return this.dateValueFormatter.format(dateValue);
  }
}
