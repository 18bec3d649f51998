package com.weldatec.reflex.ras.common.test;

/**
 * Marker Interface to identify tests that run for a long time.
 */
public interface LongRunningTests {
}
