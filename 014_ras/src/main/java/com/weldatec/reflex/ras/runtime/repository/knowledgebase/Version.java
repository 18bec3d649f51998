package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * The version of a knowledge base as given in its manifest, e.g. "1.2.3" or "1.2.3.RELEASE".
 * Versions are ordered part by part, splitting at '.' and '-': numeric parts compare as numbers,
 * other parts as text, and a version that is a prefix of another is the lower one.
 */
public class Version implements Comparable<Version>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String version;

    public Version(String version) {
        // A null, empty or whitespace-only version is refused here, so compareTo never sees one.
        if (version == null || version.trim().isEmpty()) {
            throw new InvalidKnowledgeBaseVersionException("Knowledge base version is undefined");
        }
        this.version = version;
    }

    @Override
    public int compareTo(Version other) {
        // "1.2.3-RELEASE" and "1.2.3.RELEASE" both split into 1, 2, 3 and RELEASE, so they only
        // differ at the final tie-break.
        String[] parts = version.split("[.-]");
        String[] otherParts = other.version.split("[.-]");
        for (int i = 0; i < Math.min(parts.length, otherParts.length); i++) {
            int result = compareParts(parts[i], otherParts[i]);
            if (result != 0) {
                return result;
            }
        }
        if (parts.length != otherParts.length) {
            // Equal up to the shorter length, so the longer version is higher. For example, 1.2 is
            // below 1.2.0.
            return Integer.compare(parts.length, otherParts.length);
        }
        // Keeps the order consistent with equals, e.g. for "1.02" and "1.2".
        return version.compareTo(other.version);
    }

    /**
     * Numeric parts sort before text parts.
     */
    private static int compareParts(String part, String otherPart) {
        boolean numeric = part.matches("[0-9]+");
        boolean otherNumeric = otherPart.matches("[0-9]+");
        if (numeric && otherNumeric) {
            // BigInteger takes parts of any length without overflow. "02" and "2" compare equal
            // here.
            return new BigInteger(part).compareTo(new BigInteger(otherPart));
        }
        if (numeric != otherNumeric) {
            return numeric ? -1 : 1;
        }
        // Case-sensitive text order, so upper case sorts before lower case.
        return part.compareTo(otherPart);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return version.equals(((Version) obj).version);
    }

    /**
     * Gives back the version string as it was given.
     */
    @Override
    public String toString() {
        return version;
    }
}
