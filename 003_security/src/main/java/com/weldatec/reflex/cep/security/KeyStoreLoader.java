/*
 * Reads a JSON Web Key set from a Spring Resource for the signing, encryption and verification
 * services. Read and parse failures become IllegalArgumentException, so a bad keystore setting
 * stops bean construction.
 */
package com.weldatec.reflex.cep.security;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.lang.JoseException;
import org.springframework.core.io.Resource;

/**
 * Helper class to load the keystore (preventing effort duplication)
 */
final class KeyStoreLoader {
    // Not instantiable ...
    private KeyStoreLoader() { }

    public static JsonWebKeySet loadFromResource(Resource jwkStoreResource) {
        final JsonWebKeySet jwkStore;
        // The whole resource is read as UTF-8 text. Try-with-resources closes the reader and its
        // stream even when parsing fails.
        try (InputStreamReader isr = new InputStreamReader(jwkStoreResource.getInputStream(), Charset.forName("UTF-8"))) {
            final String jwkStoreString = CharStreams.toString(isr);
            jwkStore = new JsonWebKeySet(jwkStoreString);
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Could not load jwkStore: " + e.getMessage(), e);
        }
        catch (JoseException e) {
            throw new IllegalArgumentException("Could not parse jwkStore: " + e.getMessage(), e);
        }
        return jwkStore;
    }
}
