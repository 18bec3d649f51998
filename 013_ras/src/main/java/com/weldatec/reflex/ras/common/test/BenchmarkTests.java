package com.weldatec.reflex.ras.common.test;

/**
 * Marker Interface to identify more complex tests.
 */
public interface BenchmarkTests {
}
