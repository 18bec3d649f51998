package com.weldatec.reflex.cep.security;

/**
 * The bearer token could not be verified or carries no valid subject.
 */
public class InvalidTokenException extends AbstractSecurityException {

    private static final long serialVersionUID = 42587393950L;

    public InvalidTokenException(String message) {
        super(message);
    }

    /**
     * Keeps the verification failure as the cause.
     */
    public InvalidTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
