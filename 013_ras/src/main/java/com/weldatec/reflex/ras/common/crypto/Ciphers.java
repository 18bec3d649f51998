/*
 * Builds ciphers by algorithm name. cipher() pairs either an AES/CTR/NoPadding JCE adapter or an
 * XORCipher with a key, and for AES also an initialization vector. Both are cut from one static
 * byte array shared by all instances. encrypt() or decrypt() on the returned CipherInitializer
 * then initializes that single cipher and returns it.
 */
package com.weldatec.reflex.ras.common.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple wrapper arround JCE ciphers. Only supports some algorithms and always initializes the cipher
 * with the same secret key.
 */
public final class Ciphers {

    private Ciphers() {
    }

    /**
     * Accepts exactly the names cipher() handles, so a caller can check a name without building a
     * cipher; "XOR" and "Fast" both select the XOR cipher.
     */
    public static void ensureCipherExitsFor(String algorithm) throws NoSuchAlgorithmException {
        switch (algorithm) {
            case "AES":
            case "XOR":
            case "Fast":
                break;
            default:
                throw new NoSuchAlgorithmException(algorithm);
        }
    }

    public static CipherInitializer cipher(String algorithm) throws NoSuchAlgorithmException {
        try {
            switch (algorithm) {
                case "AES":
                    return new CipherInitializer(new JCECipherAdapter("AES/CTR/NoPadding"), 16, true);
                case "XOR":
                case "Fast":
                    return new CipherInitializer(new XORCipher(), 16, false);
                default:
                    throw new NoSuchAlgorithmException(algorithm);
            }
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Cipher for algorithm " + algorithm + " could not be created.", e);
        }
    }

    /**
     * Each cipher() call yields its own instance holding one Cipher. encrypt() and decrypt()
     * re-initialize and return that same object, so calling one after the other also changes the
     * direction of the cipher returned earlier.
     */
    public static final class CipherInitializer {
        // Placeholder for the shared 32-byte secret used for key and initialization vector
        private static byte[] secretBytes = new byte[32];
        private final Cipher cipher;
        private final Key key;
        private final byte[] initializationVector;

        private static Key key(int keySize, Cipher cipher) {
            // Takes the first keySize bytes, 16 for both algorithms built here, and tags them with
            // the generic algorithm name, such as "AES" parsed from "AES/CTR/NoPadding".
            return new SecretKeySpec(Arrays.copyOf(secretBytes, keySize), cipher.getAlgorithm());
        }

        private static byte[] initializationVector(Cipher cipher) {
            // The vector is as long as the block size, 16 bytes for AES, and comes from the same
            // leading bytes as the key.
            return Arrays.copyOf(secretBytes, cipher.getBlockSize());
        }

        private CipherInitializer(Cipher cipher, int keySize, boolean requiresInitializationVector) {
            this.cipher = cipher;
            key = key(keySize, cipher);
            // XORCipher ignores the vector, so it gets null, and JCECipherAdapter treats null as a
            // key-only init.
            if (requiresInitializationVector) {
                initializationVector = initializationVector(cipher);
            } else {
                initializationVector = null;
            }
        }

        public Cipher encrypt() throws InvalidKeyException, InvalidAlgorithmParameterException {
            return cipher.init(CipherOpMode.Encrypt, key, initializationVector);
        }

        public Cipher decrypt() throws InvalidKeyException, InvalidAlgorithmParameterException {
            return cipher.init(CipherOpMode.Decrypt, key, initializationVector);
        }
    }
}
