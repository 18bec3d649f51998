/*
 * Deprecated read access to a component's configuration directory and to files located by paths
 * relative to it; getOptionalConfigFile is the only file getter that declares no
 * FileNotFoundException.
 */
package com.weldatec.reflex.common.configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;

/**
 * Access to the configuration directory of a Reflex component.
 */
@Deprecated
public interface Configuration {

	String getConfigDirectory();

	InputStream getConfigFileAsStream(Path relativePath) throws FileNotFoundException;

	File getConfigFile(Path relativePath) throws FileNotFoundException;

	File getOptionalConfigFile(Path relativePath);

	String getConfigRootDirectory();

	String getComponentName();

	File getFirstExistingConfigFile(Path... relativePaths) throws FileNotFoundException;
}
