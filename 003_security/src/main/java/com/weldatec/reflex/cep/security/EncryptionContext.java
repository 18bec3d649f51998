/*
 * Spring configuration that reads the keystore location, the encryption key id and the content
 * encryption algorithm from properties and builds the EncryptionService bean from them. The bean's
 * constructor stops startup if the key cannot be found or used.
 */
package com.weldatec.reflex.cep.security;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

/**
 * Bean configuration for Encryption.
 */
@Configuration
public class EncryptionContext {

    @Value("${com.weldatec.reflex.cep.security.keystore}")
    Resource jwkStoreResource;

    @Value("${com.weldatec.reflex.cep.security.encryption.kid}")
    String encryptionKeyIdentifier;

    @Value("${com.weldatec.reflex.cep.security.encryption.algorithm}")
    String encryptionAlgorithm;

    @Bean
    public EncryptionService encryptionService() {
        return new EncryptionServiceImpl(jwkStoreResource, encryptionKeyIdentifier, encryptionAlgorithm);
    }
}
