package com.weldatec.reflex.ras.internalapi.assessment.result;

import java.util.Date;

/**
 * This is a portion of the actual results considered during assessment.
 * It simply is data, not any form of execution method for this application's rating.
 */
public interface DateResultAttribute extends ResultAttribute<Date> {
    DateResultAttribute createCopy();
}
