/*
 * A variable template for multiple choice: getOptionIds returns SelectionOption objects, not ids,
 * and createInstance takes any number of chosen options, none included, as varargs.
 */
package com.weldatec.reflex.ras.runtime.api.variable.template;

import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.instance.MultipleSelectionVariableInstance;

import java.util.Collection;

/**
 * Template to create a {@link MultipleSelectionVariableInstance}
 */
public interface MultiSelectionVariableTemplate extends VariableTemplate {

	Collection<SelectionOption> getOptionIds();

	MultipleSelectionVariableInstance createInstance(SelectionOption... options);
}
