/*
 * Wraps a version string and exposes it as an immutable single-entry map keyed "version"; a null
 * version becomes a null map value.
 */
package com.weldatec.reflex.ras.rest.model;

import java.util.Collections;
import java.util.Map;

public class VersionInfo {

	private static final String ATTRIBUTE_ID = "version";

	private final String version;

	public VersionInfo(String version) {
		this.version = version;
	}

	public Map<String, Object> getVersionInfo() {
		return Collections.singletonMap(ATTRIBUTE_ID, version);
	}

}
