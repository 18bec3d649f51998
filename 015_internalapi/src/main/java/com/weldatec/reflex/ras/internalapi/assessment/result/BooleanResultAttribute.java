package com.weldatec.reflex.ras.internalapi.assessment.result;

/**
 * This is a portion of the actual results considered during assessment.
 */
public interface BooleanResultAttribute extends ResultAttribute<Boolean> {
    BooleanResultAttribute createCopy();

}
