/*
 * Abstract base for assessment variable descriptors that joins the base model descriptor with the
 * translation contract and forwards the name to the parent constructor.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

public abstract class AbstractAssessmentVariableDescriptor extends
	AbstractModelDescriptor implements TranslationSupport {

    protected AbstractAssessmentVariableDescriptor(final String name) {
	super(name);
    }

}
