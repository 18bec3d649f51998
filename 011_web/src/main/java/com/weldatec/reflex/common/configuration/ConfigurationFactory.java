package com.weldatec.reflex.common.configuration;

/**
 * Holds the name of the component whose configuration is in use, between the start and the end of
 * its servlet context.
 */
@Deprecated
public final class ConfigurationFactory {

	/**
	 * Volatile, so a name set by init on one thread is seen by other threads; reset sets it back
	 * to null.
	 */
	private static volatile String componentName;

	private ConfigurationFactory() {
	}

	public static void init(String componentName) {
		ConfigurationFactory.componentName = componentName;
	}

	public static void reset() {
		componentName = null;
	}
}
