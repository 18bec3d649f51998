package com.weldatec.reflex.cep.security;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import java.util.List;

/**
 * Provides a service for authentication and authorization.
 */
public interface SecurityService {

    /**
     * Tries to extract a set of claims from the authorization string and
     * returns them as a container object if successful.
     *
     * @param authorization the token, if present
     * @return Claims if the authorization header is valid.
     * @throws AbstractSecurityException if the token is missing or invalid
     */
    Claims authenticate(Optional<String> authorization) throws AbstractSecurityException;

    /**
     * Takes the given claims and tries to match them against the required
     * scopes and the subject matcher.
     * @param claims the claims object (as retrieved from a #authenticate call)
     * @param requiredScopes a list of strings that are matched against all the
     *                       scopes specified in the claims map
     * @param subjectMatcher a boolean valued predicate-like function that
     *                     matches a subject string
     * @throws AbstractSecurityException if scopes or subject do not match
     */
    void authorize(Claims claims, List<String> requiredScopes, Predicate<String> subjectMatcher) throws AbstractSecurityException;
}
