/*
 * Pairs an error text with the identifiable object it refers to, and orders these pairs by object
 * id, then by object identity, then by error text.
 */
package com.weldatec.reflex.ras.rest.model;

/**
 * A wrapper associating a given error message to an assessment object.
 * 
 */
public final class MappedError implements Comparable<MappedError> {
    private final Identifiable assessmentObject;
    private final String error;

    public MappedError(Identifiable assessmentObject, String error) {
        this.assessmentObject = assessmentObject;
        this.error = error;
    }

    public Identifiable getAssessmentObject() {
        return assessmentObject;
    }

    public String getError() {
        return error;
    }

    /**
     * Orders first by the object's id. For the same object instance, the error texts decide. For
     * distinct objects that share an id, the identity hash codes decide, so "a" for id 7 sorts
     * before "b" for id 7 only when both refer to one instance.
     */
    @Override
    public int compareTo(MappedError other) {
        if (this == other) {
            return 0;
        } else if (assessmentObject.getId().equals(other.assessmentObject.getId())) {
            if (this.assessmentObject == other.assessmentObject) {
                return this.error.compareTo(other.error);
            } else {
                return Integer.valueOf(System.identityHashCode(assessmentObject)).compareTo(System.identityHashCode(other.assessmentObject));
            }
        } else {
            return assessmentObject.getId().compareTo(other.assessmentObject.getId());
        }
    }


}
