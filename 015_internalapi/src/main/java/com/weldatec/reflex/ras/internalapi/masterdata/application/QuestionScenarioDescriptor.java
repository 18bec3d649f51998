/*
 * Identifies a question scenario by name; the constructor hands the name unchanged to the base
 * descriptor.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.application;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;

public class QuestionScenarioDescriptor extends AbstractModelDescriptor {

	public QuestionScenarioDescriptor(final String questionScenarioName) {
		super(questionScenarioName);
	}
}
