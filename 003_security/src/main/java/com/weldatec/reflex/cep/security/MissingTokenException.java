package com.weldatec.reflex.cep.security;

/**
 * The request carries no bearer token.
 */
public class MissingTokenException extends AbstractSecurityException {

    private static final long serialVersionUID = 42587393952L;

    /**
     * Carries no message; the advice answers it with a bare "Bearer " challenge.
     */
    public MissingTokenException() {
    }
}
