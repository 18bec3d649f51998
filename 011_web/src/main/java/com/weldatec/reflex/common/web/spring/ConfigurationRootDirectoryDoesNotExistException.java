/*
 * Unchecked failure raised by the initializer when the configuration root path is missing or is
 * not a directory.
 */
package com.weldatec.reflex.common.web.spring;

@Deprecated
class ConfigurationRootDirectoryDoesNotExistException extends ConfigurationException {
	private static final long serialVersionUID = -3536126453842188659L;

	public ConfigurationRootDirectoryDoesNotExistException(String message) {
		super(message);
	}

}
