package com.weldatec.reflex.ras.internalapi.assessment.result;

/**
 * This is a portion of the actual results considered during assessment.
 */
public interface KeyResultAttribute extends ResultAttribute<String> {
    KeyResultAttribute createCopy();

}
