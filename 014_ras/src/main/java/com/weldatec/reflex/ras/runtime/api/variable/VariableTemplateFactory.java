package com.weldatec.reflex.ras.runtime.api.variable;

import com.weldatec.reflex.ras.runtime.api.variable.template.VariableTemplate;

/**
 * Provides {@link VariableTemplate}s by their id.
 */
public interface VariableTemplateFactory {

	/**
	 * Check this before getTemplate when a template id may be unknown.
	 */
	boolean hasTemplate(String templateId);

	VariableTemplate getTemplate(String templateId);

}
