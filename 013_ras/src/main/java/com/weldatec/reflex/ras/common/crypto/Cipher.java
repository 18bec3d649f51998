package com.weldatec.reflex.ras.common.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Abstraction over {@link javax.crypto.Cipher} that can also be implemented by simple XOR cipher.
 */
public interface Cipher {

    /**
     * Returns a generic algorithm name (i.e. "AES" instead of "AES&#47;CTR&#47;NoPadding"). Used while generating secret keys.
     */
    String getAlgorithm();

    /**
     * Returns the complete transformation string (i.e. "AES&#47;CTR&#47;NoPadding").
     */
    String getTransformation();

    /**
     * Returns the block size of the cipher.
     */
    int getBlockSize();

    /**
     * Sets up the cipher for one direction and returns this same instance, so the call can be
     * chained.
     */
    Cipher init(CipherOpMode opmode, Key key) throws InvalidKeyException;

    /**
     * A null initialization vector falls back to the two-argument form in both implementations.
     */
    Cipher init(CipherOpMode opmode, Key key, byte[] initializationVector) throws InvalidKeyException, InvalidAlgorithmParameterException;

    /**
     * May return null when no output is ready yet, so callers must check before writing.
     */
    byte[] update(byte[] input, int inputOffset, int inputLen);

    /**
     * Ends the current operation and returns any remaining output.
     */
    byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException;
}
