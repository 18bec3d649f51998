/*
 * Unchecked failure raised by the initializer when the component's folder under the configuration
 * root is missing.
 */
package com.weldatec.reflex.common.web.spring;

@Deprecated
class ComponentConfigurationDirectoryDoesNotExistException extends ConfigurationException {
	private static final long serialVersionUID = -1445249519570438714L;

	public ComponentConfigurationDirectoryDoesNotExistException(String message) {
		super(message);
	}

}
