/*
 * Deprecated unchecked exception for configuration failures, visible only inside this package.
 */
package com.weldatec.reflex.common.web.spring;

@Deprecated
class ConfigurationException extends RuntimeException {
	private static final long serialVersionUID = -2810326402394561218L;

	public ConfigurationException(String message) {
		super(message);
	}

}
