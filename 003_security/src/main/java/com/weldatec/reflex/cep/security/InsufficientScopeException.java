/*
 * Signals that an authenticated token lacks scopes an operation needs, and carries the required
 * scope list so handlers can report it. SecurityServiceImpl raises it when the token's scope claim
 * does not contain every required entry.
 */
package com.weldatec.reflex.cep.security;

import java.util.List;

public class InsufficientScopeException extends AbstractSecurityException {

    private static final long serialVersionUID = 42587393949L;

    /**
     * The list is stored as passed, with no copy, so later changes to the caller's list show
     * through getRequiredScopes.
     */
    private final List<String> requiredScopes;


    public InsufficientScopeException(List<String> requiredScopes) {
        this.requiredScopes = requiredScopes;
    }

    public InsufficientScopeException(List<String> requiredScopes, String message) {
        super(message);
        this.requiredScopes = requiredScopes;
    }

    public InsufficientScopeException(List<String> requiredScopes, String message, Throwable cause) {
        super(message, cause);
        this.requiredScopes = requiredScopes;
    }

    public InsufficientScopeException(List<String> requiredScopes, Throwable cause) {
        super(cause);
        this.requiredScopes = requiredScopes;
    }

    public InsufficientScopeException(List<String> requiredScopes, String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.requiredScopes = requiredScopes;
    }

    public List<String> getRequiredScopes() {
        return requiredScopes;
    }
}
