/*
 * Serves configuration files from one component's folder, resolving every relative path against
 * that folder's absolute path. The lookups differ in how they treat a missing file:
 * getOptionalConfigFile returns the File regardless, getConfigFile throws FileNotFoundException,
 * getConfigFileAsStream fails when opening, and getFirstExistingConfigFile tries several paths in
 * order.
 */
package com.weldatec.reflex.common.web.spring;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.common.configuration.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;

/**
 * Implementation of the {@link Configuration} for a web environment.
 */
@Deprecated
class WebConfiguration implements Configuration {

	private final File configDirectoryFile;
	private final File configRootDirectoryFile;
	private final String componentName;

	public WebConfiguration(File configRootDirectoryFile, File configDirectoryFile, String componentName) {
		this.configRootDirectoryFile = configRootDirectoryFile;
		this.configDirectoryFile = configDirectoryFile;
		this.componentName = componentName;
	}

	@Override
	public String getConfigDirectory() {
		return getConfigDirectoryFile().getAbsolutePath();
	}

	private File getConfigDirectoryFile() {
		return configDirectoryFile;
	}

	@Override
	public InputStream getConfigFileAsStream(Path relativePath) throws FileNotFoundException {
		return new FileInputStream(new File(getConfigDirectory(), relativePath.toFile().getPath()));
	}

	@Override
	public File getConfigFile(Path relativePath) throws FileNotFoundException {
		// A null path is rejected with a NullPointerException whose message is "relativePath".
		Preconditions.checkNotNull(relativePath, "relativePath");
		File file = new File(getConfigDirectory(), relativePath.toString());

		// Only existence is checked, so a directory at that path passes too.
		if (!file.exists()) {
			throw new FileNotFoundException(String.format("File '%s' not found.", file.getAbsolutePath()));
		}

		return file;
	}

	@Override
	public File getOptionalConfigFile(Path relativePath) {
		return new File(getConfigDirectory(), relativePath.toString());
	}

	@Override
	public String getConfigRootDirectory() {
		return configRootDirectoryFile.getAbsolutePath();
	}

	@Override
	public String getComponentName() {
		return componentName;
	}

	@Override
	public File getFirstExistingConfigFile(Path... relativePaths) throws FileNotFoundException {
		// Collects each tried path followed by the platform path separator, for the error message.
		StringBuilder pathsStorage = new StringBuilder();
		Preconditions.checkNotNull(relativePaths, "relativePaths");
		// An empty argument list fails with IllegalArgumentException instead of
		// FileNotFoundException.
		Preconditions.checkArgument(relativePaths.length > 0, "relativePaths is empty");

		for (Path relativePath : relativePaths) {
			File file = getOptionalConfigFile(relativePath);
			// Example on Unix: trying "a.xml" then "b.xml" with neither present throws with
			// "a.xml:b.xml:" in the message; if "b.xml" exists it is returned, and any later paths
			// are never checked.
			pathsStorage.append(relativePath.toString()).append(File.pathSeparator);

			if (file.exists()) {
				return file;
			}
		}
		throw new FileNotFoundException(String.format("No of the given paths '%s' exists.", pathsStorage.toString()));
	}
}
