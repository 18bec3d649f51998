/*
 * Spring configuration that builds the SecurityService from the keystore, the list of allowed
 * signature algorithms and a clock skew in seconds. It also registers
 * SecurityExceptionControllerAdvice as a bean.
 */
package com.weldatec.reflex.cep.security;

import com.weldatec.reflex.cep.security.mvc.SecurityExceptionControllerAdvice;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

/**
 * Bean configuration for Security.
 */
@Configuration
public class SecurityContext {

    @Value("${com.weldatec.reflex.cep.security.keystore}")
    private Resource jwkStoreResource;

    @Value("${com.weldatec.reflex.cep.security.jwsAlgorithmWhiteList}")
    private List<String> jwsAlgorithmWhiteList;

    /**
     * Seconds of tolerance applied to the token's time claims during verification.
     */
    @Value("${com.weldatec.reflex.cep.security.allowedClockSkew}")
    private int allowedClockSkew;

    @Bean
    public SecurityService securityService() {
        return new SecurityServiceImpl(jwkStoreResource, jwsAlgorithmWhiteList, allowedClockSkew);
    }


    @Bean
    public SecurityExceptionControllerAdvice securityExceptionControllerAdvice() {
        return new SecurityExceptionControllerAdvice();
    }
}
