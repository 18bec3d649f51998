package com.weldatec.reflex.cep.security;

/**
 * The bearer token is valid but was issued for another subject.
 */
public class InvalidSubjectException extends AbstractSecurityException {

    private static final long serialVersionUID = 42587393951L;

    /**
     * Thrown by authorize when the subject predicate refuses the token's subject.
     */
    public InvalidSubjectException(String message) {
        super(message);
    }
}
