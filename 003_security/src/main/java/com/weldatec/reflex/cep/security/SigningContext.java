/*
 * Spring configuration that builds the SigningService from properties: keystore location, signing
 * key id and algorithm, issuer name and a not-before offset in seconds. The service's constructor
 * stops startup if the key is absent or has no private part.
 */
package com.weldatec.reflex.cep.security;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

/**
 * Bean configuration for Signing.
 */
@Configuration
public class SigningContext {

    @Value("${com.weldatec.reflex.cep.security.keystore}")
    Resource jwkStoreResource;

    @Value("${com.weldatec.reflex.cep.security.signing.kid}")
    String signingKeyIdentifier;

    @Value("${com.weldatec.reflex.cep.security.signing.algorithm}")
    String signingAlgorithm;

    @Value("${com.weldatec.reflex.cep.security.signing.issuer}")
    String issuer;

    /**
     * Seconds by which each token's not-before time is set back from its issue time.
     */
    @Value("${com.weldatec.reflex.cep.security.signing.notBeforeTimeOffset}")
    int notBeforeTimeOffsetSeconds;

    @Bean
    public SigningService signingService() {
        return new SigningServiceImpl(jwkStoreResource, signingKeyIdentifier, signingAlgorithm, issuer, notBeforeTimeOffsetSeconds);
    }
}
