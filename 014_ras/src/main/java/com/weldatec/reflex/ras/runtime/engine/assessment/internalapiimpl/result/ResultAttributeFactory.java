/*
 * Builds typed result attributes for assessment factor results, choosing the attribute class from
 * the runtime type of the value in the static method and from a data type descriptor in the
 * instance methods. For numbers and dates, the descriptor's rounding and precision settings become
 * a formatter bound to the given language and format provider, and that formatter is stored in the
 * attribute. Key attributes take a caller-supplied translation as placeholder text, and boolean
 * attributes take the descriptor's true or false translation for the language. The overload
 * without a time zone defaults to UTC and delegates to the full overload.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractSimpleDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.KeyDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.values.DateValue;
import com.weldatec.reflex.ras.internalapi.values.NumberValue;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.DateValueFormatterImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.FormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.NumberValueFormatterImpl;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.springframework.stereotype.Component;

@Component
public class ResultAttributeFactory {
    /**
     * Creates a result attribute of the correct type according to the passed value
     *
     * @param parentResult the parent assessment factor result
     * @param name         the (technical) name of the result attribute
     * @param value        the value of the result attribute
     * @return the created result attribute
     * @deprecated use ResultAttributeFactory.createResultAttribute() instead
     */
    @Deprecated
    public static ResultAttribute<?> createResultAttribute(AssessmentFactorRuleCoverResult parentResult, String name, Object value) {
        // Values are matched by runtime type: BigDecimal and NumberValue both yield a number
        // attribute with the default to-string formatter, a String yields a string attribute and a
        // DateValue yields a date attribute; none of these branches produces a key or boolean
        // attribute.
        if (value instanceof BigDecimal) {
            return new NumberResultAttributeImpl(parentResult, name, (BigDecimal) value);
        } else if (value instanceof NumberValue) {
            return new NumberResultAttributeImpl(parentResult, name, ((NumberValue) value).getValue());
        } else if (value instanceof String) {
            return new StringResultAttributeImpl(parentResult, name, (String) value);
        } else if (value instanceof DateValue) {
            return new DateResultAttributeImpl(parentResult, name, ((DateValue) value).getValue());
        } else {
            // Any other type, such as an Integer 5, ends here, and the message names the value's
            // class.
            throw new IllegalArgumentException("Unsupported result attribute type: " + value.getClass().getName());
        }
    }

    public ResultAttribute<?> createResultAttribute(
        AssessmentFactorRuleCoverResult parentResult,
        AbstractSimpleDataTypeDescriptor resultAttributeType, String name, Object value,
        FormatProvider formatProvider,
        Language language,
        String keyAttributeReferencedTranslation) {
        // Dates are formatted in UTC unless the caller uses the overload that takes a time zone.
        return createResultAttribute(parentResult, resultAttributeType, name, value, formatProvider, language, TimeZone.getTimeZone(
            ZoneOffset.UTC), keyAttributeReferencedTranslation);
    }

    public ResultAttribute<?> createResultAttribute(
        AssessmentFactorRuleCoverResult parentResult,
        AbstractSimpleDataTypeDescriptor resultAttributeType, String name, Object value,
        FormatProvider formatProvider,
        Language language,
        TimeZone timeZone,
        String keyAttributeReferencedTranslation) {
        // Here the descriptor, not the value, picks the attribute type, and the value is cast to
        // whatever that type expects, so a value of another class throws ClassCastException.
        if (resultAttributeType instanceof NumberDataTypeDescriptor) {
            NumberDataTypeDescriptor numberDataTypeDescriptor = (NumberDataTypeDescriptor) resultAttributeType;
            // Rounding mode and display precision come from the descriptor, so two number
            // attributes with equal values can render differently when their descriptors differ.
            NumberValueFormatter.FormatConfiguration formatConfiguration = new NumberValueFormatter.FormatConfiguration(numberDataTypeDescriptor.getRoundingMode(),
                numberDataTypeDescriptor.getDisplayPrecision());
            NumberValueFormatter numberValueFormatter = new NumberValueFormatterImpl(formatConfiguration, language,
                formatProvider);
            // A number may arrive as a raw BigDecimal or wrapped in a NumberValue, and both forms
            // are unwrapped to BigDecimal.
            if (value instanceof BigDecimal) {
                return new NumberResultAttributeImpl(parentResult, name, (BigDecimal) value, numberValueFormatter);
            } else {
                return new NumberResultAttributeImpl(parentResult, name, ((NumberValue) value).getValue(), numberValueFormatter);
            }
        } else if (resultAttributeType instanceof StringDataTypeDescriptor) {
            return new StringResultAttributeImpl(parentResult, name, (String) value);
        } else if (resultAttributeType instanceof KeyDataTypeDescriptor) {
            // The referenced translation becomes the placeholder text, while the raw key stays as
            // the attribute's value.
            return new KeyResultAttributeImpl(parentResult, name, (String) value,
                keyAttributeReferencedTranslation);
        } else if (resultAttributeType instanceof DateDataTypeDescriptor) {
            DateDataTypeDescriptor dateDataTypeDescriptor = (DateDataTypeDescriptor) resultAttributeType;
            // The descriptor's rounding and precision enums are converted by name, so each
            // constant needs a same-named DateRounding or DatePrecision constant, or valueOf
            // throws IllegalArgumentException.
            DateValueFormatter.FormatConfiguration formatConfiguration = new DateValueFormatter.FormatConfiguration(DateRounding.valueOf(
                dateDataTypeDescriptor.getRoundingMode().toString()), DatePrecision.valueOf(dateDataTypeDescriptor.getPrecision().toString()),
                timeZone);
            DateValueFormatter dateValueFormatter = new DateValueFormatterImpl(formatConfiguration, language, formatProvider);
            return new DateResultAttributeImpl(parentResult, name, ((DateValue) value).getValue(), dateValueFormatter);
        } else if (resultAttributeType instanceof BooleanDataTypeDescriptor) {
            // The translation is chosen once, at creation, from the value: true uses
            // getTranslationTrue and false uses getTranslationFalse, both looked up by the
            // language's string form.
            return new BooleanResultAttributeImpl(parentResult, name, (Boolean) value,
                (Boolean) value ?
                    ((BooleanDataTypeDescriptor) resultAttributeType)
                        .getTranslationTrue(language.toString()) :
                    ((BooleanDataTypeDescriptor) resultAttributeType)
                        .getTranslationFalse(language.toString()));
        } else {
            // Reached for any descriptor type other than the five handled above; the message names
            // the value's class.
            throw new IllegalArgumentException("Unsupported result attribute type: " + value.getClass().getName());
        }
    }
}
