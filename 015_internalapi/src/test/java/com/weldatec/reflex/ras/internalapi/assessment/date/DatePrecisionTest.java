package com.weldatec.reflex.ras.internalapi.assessment.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;

import org.junit.jupiter.api.Test;

class DatePrecisionTest {

    @Test
    void finerPrecisionIsHigher() {
        assertTrue(DatePrecision.MINUTE.isHigherPrecisionThan(DatePrecision.HOUR));
        assertTrue(DatePrecision.MONTH.isHigherPrecisionThan(DatePrecision.YEAR));
        assertFalse(DatePrecision.YEAR.isHigherPrecisionThan(DatePrecision.DAY));
        assertFalse(DatePrecision.DAY.isHigherPrecisionThan(DatePrecision.DAY));
        assertTrue(DatePrecision.DAY.isSamePrecisionAs(DatePrecision.DAY));
        assertFalse(DatePrecision.DAY.isSamePrecisionAs(DatePrecision.HOUR));
    }

    @Test
    void masterdataPrecisionMapsToTheSamePrecision() {
        for (DateDataTypeDescriptor.Precision precision : DateDataTypeDescriptor.Precision.values()) {
            assertEquals(precision.name(), DatePrecision.from(precision).name());
        }
    }
}
