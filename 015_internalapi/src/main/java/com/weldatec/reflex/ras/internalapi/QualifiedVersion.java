package com.weldatec.reflex.ras.internalapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of the form major.minor.patch with an optional qualifier, for example "1.2.3",
 * "1.2.3.RELEASE", "1.2.3.SNAPSHOT-4-5" or "1.2.3-SNAPSHOT". A version with a SNAPSHOT qualifier is
 * not a release version.
 */
public final class QualifiedVersion {

	/**
	 * The qualifier may follow '.' or '-' and may itself hold dots and dashes, e.g.
	 * "SNAPSHOT-4-5".
	 */
	private static final Pattern VERSION_PATTERN = Pattern
			.compile("(?<major>[0-9]+)\\.(?<minor>[0-9]+)\\.(?<patch>[0-9]+)(?:[.-](?<qualifier>[A-Za-z0-9.+-]+))?");

	private final String version;
	private final int major;
	private final int minor;
	private final String qualifier;

	/**
	 * @throws IllegalArgumentException if the version does not have the form above
	 */
	public QualifiedVersion(String version) {
		// Null is reported with the same exception and message as a malformed string.
		Matcher matcher = version == null ? null : VERSION_PATTERN.matcher(version);
		if (matcher == null || !matcher.matches()) {
			throw new IllegalArgumentException("Not a qualified version: '" + version + "'");
		}
		this.version = version;
		// A part too large for an int makes parseInt throw NumberFormatException, which is also an
		// IllegalArgumentException.
		this.major = Integer.parseInt(matcher.group("major"));
		this.minor = Integer.parseInt(matcher.group("minor"));
		this.qualifier = matcher.group("qualifier");
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public boolean isReleaseVersion() {
		// The prefix test is case-sensitive, so "SNAPSHOT-4-5" is not a release version.
		return qualifier == null || !qualifier.startsWith("SNAPSHOT");
	}

	@Override
	public String toString() {
		return version;
	}
}
