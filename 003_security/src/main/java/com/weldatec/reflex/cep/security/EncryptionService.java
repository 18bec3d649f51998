package com.weldatec.reflex.cep.security;

/**
 * Provides a service to encrypt and decrypt data.
 */
public interface EncryptionService {

    /**
     * Encrypts the given plaintext.
     * @param plaintext is the byte sequence to be encrypted.
     * @return the ciphertext as a serialized String
     */
    String encrypt(byte[] plaintext);

    /**
     * Decrypts the given ciphertext.
     * @param ciphertext the ciphertext as a serialized String.
     * @return the plaintext as a byte sequence.
     */
    byte[] decrypt(String ciphertext);
}
