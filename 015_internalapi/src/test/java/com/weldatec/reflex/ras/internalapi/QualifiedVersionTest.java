package com.weldatec.reflex.ras.internalapi;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class QualifiedVersionTest {

    @Test
    void readsMajorMinorAndReleaseState() {
        QualifiedVersion version = new QualifiedVersion("12.3.4.SNAPSHOT-5-6");
        assertEquals(12, version.getMajor());
        assertEquals(3, version.getMinor());
        assertEquals("12.3.4.SNAPSHOT-5-6", version.toString());
        assertFalse(version.isReleaseVersion());
        assertFalse(new QualifiedVersion("1.2.3-SNAPSHOT").isReleaseVersion());
        assertTrue(new QualifiedVersion("1.2.3.RELEASE").isReleaseVersion());
        assertTrue(new QualifiedVersion("1.2.3").isReleaseVersion());
    }

    @Test
    void refusesMalformedVersion() {
        assertThrows(IllegalArgumentException.class, () -> new QualifiedVersion("1.2"));
        assertThrows(IllegalArgumentException.class, () -> new QualifiedVersion("a.b.c"));
    }

    @Test
    void projectVersionIsFilledInByTheBuild() {
        // the unfiltered placeholder would be refused as malformed
        assertDoesNotThrow(ProjectVersion::getVersion);
    }
}
