package com.weldatec.reflex.ras.internalapi.assessment.result;

/**
 * This is a portion of the actual results considered during assessment.
 */
public interface StringResultAttribute extends ResultAttribute<String> {
    StringResultAttribute createCopy();

}
