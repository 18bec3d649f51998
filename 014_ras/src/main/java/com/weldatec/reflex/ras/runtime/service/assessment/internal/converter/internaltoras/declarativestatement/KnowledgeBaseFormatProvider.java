/*
 * Supplies date formats built from patterns held in the knowledge base descriptor, and leaves
 * number formatting to the caller by always returning absent. The descriptor is fixed at
 * construction and is read again on every date format request, so each call builds a fresh
 * SimpleDateFormat that the caller alone owns.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.FormatProvider;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Provides formats defined in the knowledge base descriptor
 */
public class KnowledgeBaseFormatProvider implements FormatProvider {

    private final KnowledgeBaseDescriptor descriptor;

    public KnowledgeBaseFormatProvider(KnowledgeBaseDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public Optional<NumberFormat> getNumberFormat(int displayPrecision, Language language) {
        // no number format is provided here, the caller chooses its own
        return Optional.absent();
    }

    @Override
    public Optional<DateFormat> getDateFormat(DatePrecision precision, TimeZone timeZone, Language language) {
        // The pattern is looked up by the language's string form and the precision; null means the
        // descriptor has no pattern for that pair.
        String dateFormatString = descriptor.getTechnicalDateFormat(language.toString(), precision);

        if (dateFormatString != null) {
            // The language's locale decides the names of months and days that the pattern
            // produces.
            DateFormat dateFormat = new SimpleDateFormat(dateFormatString, language.getLocale());

            // A time zone is required only once a pattern exists; with no pattern, a null time
            // zone is accepted and absent is returned.
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
                return Optional.of(dateFormat);
            } else {
                throw new IllegalStateException("Timezone information is missing, should be taken from assessment request as default.");
            }
        }

        return Optional.absent();
    }
}
