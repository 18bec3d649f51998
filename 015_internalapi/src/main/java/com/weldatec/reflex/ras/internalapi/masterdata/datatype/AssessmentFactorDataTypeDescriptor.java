/*
 * Fixed descriptor for the assessment factor type; the no-argument constructor always passes the
 * name held in DATA_TYPE_NAME.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

public class AssessmentFactorDataTypeDescriptor extends AbstractSimpleDataTypeDescriptor {

    private static final long serialVersionUID = 1L;

    private static final String DATA_TYPE_NAME = "AssessmentFactor";

    public AssessmentFactorDataTypeDescriptor() {
        super(DATA_TYPE_NAME);
    }

}
