/*
 * A variable template for single choice: getOptionIds returns the SelectionOption objects on
 * offer, and createInstance builds an instance from exactly one chosen option.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.instance.SingleSelectionVariableInstance;

import java.util.Collection;

/**
 * Template to create a {@link SingleSelectionVariableInstance}
 */
public interface SingleSelectionVariableTemplate extends VariableTemplate {

	Collection<SelectionOption> getOptionIds();

	SingleSelectionVariableInstance createInstance(SelectionOption option);
}
