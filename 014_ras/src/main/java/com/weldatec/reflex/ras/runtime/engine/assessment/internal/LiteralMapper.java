/*
 * Converts a masterdata literal into the Java object that matches its data type descriptor: a
 * Boolean, a String, a BigDecimal, a rounded date, or for selections either a single value or the
 * value collection. The locale given at construction is used only when parsing dates.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.internalapi.assessment.Pair;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.LiteralDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.date.StringToDateParserImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.DateValueImpl;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LiteralMapper {

    private final Locale locale;

    public LiteralMapper(Locale locale) {
        this.locale = locale;
    }

    /**
     * Dispatch is by descriptor class, tested in this order. Boolean.valueOf yields true only for
     * "true" in any letter case and false for any other text, while the BigDecimal constructor
     * throws NumberFormatException for non-numeric text.
     */
    Object deserializeLiteral(LiteralDescriptor literal, AbstractDataTypeDescriptor dataType) {

        final Object obj;

        if (dataType instanceof BooleanDataTypeDescriptor) {
            obj = Boolean.valueOf(literal.getValue());
        } else if (dataType instanceof StringDataTypeDescriptor) {
            obj = literal.getValue();
        } else if (dataType instanceof NumberDataTypeDescriptor) {
            obj = new BigDecimal(literal.getValue());
        } else if (dataType instanceof DateDataTypeDescriptor) {
            try {
                // The date is parsed with the mapper's locale, wrapped as a UTC value with unknown
                // rounding, then rounded to the descriptor's precision and rounding mode. Those
                // enum constants are mapped by name, so a name with no counterpart in
                // DatePrecision or DateRounding raises IllegalArgumentException.
                Pair<Date, DatePrecision> literalValue = new StringToDateParserImpl().parse(literal.getValue(), locale);
                DateValueImpl dateValue = new DateValueImpl(literalValue.getFirst(), locale, TimeZone.getTimeZone(ZoneOffset.UTC), literalValue.getSecond(), DateRounding.UNKNOWN);

                obj = dateValue
                        .roundTo(
                                DatePrecision.valueOf(((DateDataTypeDescriptor) dataType).getPrecision().name()),
                                DateRounding.valueOf(((DateDataTypeDescriptor) dataType).getRoundingMode().name())
                        )
                        .getValue();
            } catch (ParseException e) {
                throw new RuntimeException("Could not parse date literal '" + literal + "' of type date", e);
            }
        } else if (dataType instanceof SelectionDataTypeDescriptor) {
            // A single selection returns the literal's one value, and a multiple selection returns
            // its value collection.
            if (((SelectionDataTypeDescriptor) dataType).isSingleSelection()) {
                obj = literal.getValue();
            } else {
                obj = literal.getValues();
            }
        } else {
            // A null descriptor also ends up here, and its type is then reported as null in the
            // message.
            throw new UnsupportedOperationException("Cannot deserialize literal '" + literal + "' of type '" + (dataType == null ? null : dataType.getClass().getSimpleName()) + "'");
        }

        return obj;
    }
}
