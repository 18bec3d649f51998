/*
 * A typed view of the "questionMapping" metadata entry, exposing one string attribute: the source
 * assessment variable type. The static block registers the class under that key with the metadata
 * base class when the class is initialized.
 */
package com.weldatec.reflex.ras.rest.model;

/**
 * Helper class for the mapping meta data information of a question
 */
public class QuestionMappingInfo extends MetadataInfo {

    private static final String METADATA_KEY = "questionMapping";

    private static final String ATTRIBUTE_SOURCE_ASSESSMENT_VARIABLE_TYPE = "sourceAssessmentVariableType";

    static {
        register(QuestionMappingInfo.class, METADATA_KEY);
    }

    public String getSourceAssessmentVariableType() {
        return getAttribute(ATTRIBUTE_SOURCE_ASSESSMENT_VARIABLE_TYPE, String.class);
    }

    public void setSourceAssessmentVariableType(String assessmentVariableType) {
        setAttribute(ATTRIBUTE_SOURCE_ASSESSMENT_VARIABLE_TYPE, assessmentVariableType);
    }
}
