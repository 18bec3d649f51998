/*
 * Unchecked base for security failures such as InsufficientScopeException, so callers can catch
 * all of them as one type. Each constructor only forwards its arguments to RuntimeException.
 */
package com.weldatec.reflex.cep.security;

public abstract class AbstractSecurityException extends RuntimeException {
    /**
     * A fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 42587393948L;

    public AbstractSecurityException() {
    }

    public AbstractSecurityException(String message) {
        super(message);
    }

    public AbstractSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public AbstractSecurityException(Throwable cause) {
        super(cause);
    }

    public AbstractSecurityException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
