/*
 * Unchecked failure raised when no configuration root directory setting is found.
 */
package com.weldatec.reflex.common.web.spring;

@Deprecated
class EnvironmentNotConfiguredException extends ConfigurationException {
	private static final long serialVersionUID = -651930343544706343L;

	public EnvironmentNotConfiguredException(String message) {
		super(message);
	}

}
