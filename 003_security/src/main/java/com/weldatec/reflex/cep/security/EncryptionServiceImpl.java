/*
 * Encrypts and decrypts byte payloads as compact JWE strings with one symmetric key taken from a
 * JSON Web Key set. The constructor loads the set and looks up the key by id, use "enc" and
 * algorithm. It keeps that key, with the id and algorithm, for every later call. encrypt and
 * decrypt each build a fresh JsonWebEncryption, so calls share only the final fields set in the
 * constructor.
 */
package com.weldatec.reflex.cep.security;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.lang.InvalidAlgorithmException;
import org.jose4j.lang.InvalidKeyException;
import org.jose4j.lang.JoseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;

public class EncryptionServiceImpl implements EncryptionService {

    final String encryptionKeyIdentifier;

    final JsonWebKey encryptionKey;

    final String encryptionAlgorithm;

    @Autowired
    public EncryptionServiceImpl(
            Resource jwkStoreResource,
            String encryptionKeyIdentifier,
            String encryptionAlgorithm) {

        JsonWebKeySet jwkStore = KeyStoreLoader.loadFromResource(jwkStoreResource);

        this.encryptionKeyIdentifier = encryptionKeyIdentifier;
        this.encryptionAlgorithm = encryptionAlgorithm;

        // The lookup matches the key id, use "enc" and the configured algorithm, and leaves the
        // key type open. If no key matches, the result is null.
        encryptionKey = jwkStore.findJsonWebKey(encryptionKeyIdentifier, null, "enc", encryptionAlgorithm);
        if (encryptionKey == null) {
            throw new IllegalArgumentException(
                    "Could not load encryptionKey with id " + "[" + encryptionKeyIdentifier + "] " +
                            "and algorithm " + "[" + encryptionAlgorithm + "] " +
                            "from " + jwkStoreResource + ".");
        }

        // Run once with empty payload to detect configuration errors
        encrypt(new byte[0]);
    }

    @Override
    public String encrypt(byte[] plaintext) {
        JsonWebEncryption senderJwe = new JsonWebEncryption();
        // With DIRECT key management the stored key is itself the content key, so its length must
        // fit the chosen encryption method.
        senderJwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.DIRECT);
        senderJwe.setEncryptionMethodHeaderParameter(encryptionAlgorithm);
        senderJwe.setKey(encryptionKey.getKey());
        senderJwe.setKeyIdHeaderValue(encryptionKeyIdentifier);
        senderJwe.setPlaintext(plaintext);
        senderJwe.setContentTypeHeaderValue("application/json");
        final String compactSerialization;
        try {
            compactSerialization = senderJwe.getCompactSerialization();
        } catch (InvalidAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException("Encryption failed: " + e.getMessage(), e);
        } catch (JoseException e) {
            throw new IllegalArgumentException("Encryption failed: " + e.getMessage(), e);
        }
        return compactSerialization;
    }

    @Override
    public byte[] decrypt(String encrypted) {
        JsonWebEncryption receiverJwe = new JsonWebEncryption();
        final byte[] decrypted;
        try {
            receiverJwe.setCompactSerialization(encrypted);
            receiverJwe.setKey(encryptionKey.getKey());
            // Decryption and the integrity check happen here. A tampered string, or one made with
            // another key, fails as a JoseException and becomes an IllegalArgumentException.
            decrypted = receiverJwe.getPlaintextBytes();
        } catch (InvalidAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException("Decryption failed: " + e.getMessage(), e);
        } catch (JoseException e) {
            throw new IllegalArgumentException("Decryption failed: " + e.getMessage(), e);
        }
        return decrypted;
    }
}
