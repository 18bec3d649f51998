package com.weldatec.reflex.ras.api.common;

/**
 * The Version of an implementation or model against which a product is valid.
 */
public class Version implements Comparable<Version>{

  private String versionName;

  private String semanticVersion;

  /**
   * Only the major number takes part in equality, ordering, hashing and toString.
   */
  private final int major;

  public Version(final int major) {
    this.major = major;
  }

  /**
   * Throws NumberFormatException unless the whole string is an integer, e.g. "2" works but "2.1"
   * fails.
   */
  public Version(final String version) {
    this(Integer.parseInt(version));
  }

  /**
   * Named versions all get major 1, so any two of them are equal regardless of name or semantic
   * version.
   */
  public Version(final String name, final String semVersion) {
    this.versionName = name;
    this.semanticVersion = semVersion;
    this.major = 1;
  }

  @Override
  public String toString() {
    return Integer.toString(this.major);
  }

  @Override
  public int compareTo(final Version other) {
    return Integer.compare(this.major, other.major);
  }

  @Override
  public int hashCode() {
    return this.major;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {return true;}
    if (obj == null) {return false;}
    if (getClass() != obj.getClass()) {return false;}
    final Version other = (Version) obj;
    if (this.major != other.major) {return false;}
    return true;
  }

/**
 * @return the versionName
 */
public String getVersionName() {
  return this.versionName;
}

/**
 * @param versionName the versionName to set
 */
public void setVersionName(final String versionName) {
  this.versionName = versionName;
}

/**
 * @return the semanticVersion
 */
public String getSemanticVersion() {
  return this.semanticVersion;
}

/**
 * @param semanticVersion the semanticVersion to set
 */
public void setSemanticVersion(final String semanticVersion) {
  this.semanticVersion = semanticVersion;
}
}
