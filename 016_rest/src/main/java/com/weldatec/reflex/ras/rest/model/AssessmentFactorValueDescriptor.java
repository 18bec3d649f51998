/*
 * Names the two ways an assessment-factor value can be described; from maps a name to one of them,
 * ignoring case.
 */
package com.weldatec.reflex.ras.rest.model;

public enum AssessmentFactorValueDescriptor {
    Id,
    Label;

    public static AssessmentFactorValueDescriptor from(String name) {
        for (final AssessmentFactorValueDescriptor value : values()) {
            // So "label" and "LABEL" both give Label; null or unknown names fall through to the
            // exception.
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        throw new IllegalArgumentException("AssessmentFactorValueDescriptor for '" + name + "' does not exist.");
    }
}
