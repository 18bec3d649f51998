/*
 * Search type descriptor, named by the public constant; it extends the data type base directly
 * rather than the simple base.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

public class AssessmentFactorSearchDataTypeDescriptor extends AbstractDataTypeDescriptor {
    public static final String SEARCH_DATA_TYPE_NAME = "Search";
    public AssessmentFactorSearchDataTypeDescriptor() {
        super(SEARCH_DATA_TYPE_NAME);
    }
}
