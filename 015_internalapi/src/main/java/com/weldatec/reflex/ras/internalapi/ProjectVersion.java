/*
 * Reports the project version. On every call it loads a properties file from the classpath and
 * wraps the file's version entry in a QualifiedVersion; isReleaseVersion asks that object.
 */
package com.weldatec.reflex.ras.internalapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ProjectVersion {
	private static final String PROPERTIES_PATH = "/com/weldatec/reflex/ras/internalapi/projectVersion.properties";
	private static final String PROPERTY = "version";

	private ProjectVersion() {
	}

	public static boolean isReleaseVersion() {
		return getVersion().isReleaseVersion();
	}

	public static QualifiedVersion getVersion() {
		try (InputStream in = ProjectVersion.class
				.getResourceAsStream(PROPERTIES_PATH);) {
			Properties properties = new Properties();
			properties.load(in);
			return new QualifiedVersion(properties.getProperty(PROPERTY));
		} catch (IOException e) {
			// A failed read surfaces as an unchecked error, not a checked exception.
			throw new AssertionError(
					"Failed to read project version from classpath: "
							+ e.getMessage(), e);
		}
	}
}
