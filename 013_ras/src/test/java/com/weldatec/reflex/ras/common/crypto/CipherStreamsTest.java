/*
 * Round-trip test of the cipher streams for each named algorithm. Random bytes are written through
 * CipherOutputStream in two uneven chunks. They are read back through CipherInputStream with one
 * single-byte read followed by readAllBytes, and must match the input exactly.
 */
package com.weldatec.reflex.ras.common.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CipherStreamsTest {

    @ParameterizedTest
    @ValueSource(strings = {"AES", "XOR", "Fast"})
    void entryRoundTripsThroughCipherStreams(String algorithm) throws Exception {
        // larger than the input stream's read buffer and not a multiple of any block size
        byte[] entry = new byte[5003];
        // The fixed seed gives the same data on every run.
        new Random(42).nextBytes(entry);

        ByteArrayOutputStream ciphered = new ByteArrayOutputStream();
        try (OutputStream out = new CipherOutputStream(ciphered, Ciphers.cipher(algorithm).encrypt())) {
            out.write(entry, 0, 1000);
            out.write(entry, 1000, entry.length - 1000);
        }
        // For each algorithm the ciphered output must be exactly as long as the input.
        assertEquals(entry.length, ciphered.size());
        if (algorithm.equals("AES")) {
            // Only AES is checked to actually change the bytes.
            assertFalse(Arrays.equals(entry, ciphered.toByteArray()));
        }

        try (InputStream in = new CipherInputStream(new ByteArrayInputStream(ciphered.toByteArray()),
                Ciphers.cipher(algorithm).decrypt())) {
            byte[] read = new byte[entry.length];
            read[0] = (byte) in.read();
            byte[] rest = in.readAllBytes();
            System.arraycopy(rest, 0, read, 1, rest.length);
            // After read() took one byte, readAllBytes must return the other 5002.
            assertEquals(entry.length - 1, rest.length);
            assertArrayEquals(entry, read);
            // Reading past the end must keep returning -1.
            assertEquals(-1, in.read());
        }
    }
}
