/*
 * Pulls a bearer token out of a header or cookie value by stripping a case-insensitive "Bearer "
 * prefix. It returns absent for null or for any other format.
 */
package com.weldatec.reflex.cep.security;

import com.google.common.base.Optional;

/**
 * Utility class used to uniformly extract token from headers or cookies.
 */
public class TokenExtractionUtil {

    private static final String TOKEN_PREFIX = "Bearer ";

    public static Optional<String> extractFromAuthenticationHeader(String authenticationHeaderValue) throws RuntimeException {
        if (authenticationHeaderValue == null) {
            return Optional.absent();
        }

        // Example: "bearer abc" gives "abc", while "Bearer" without the space, or "Basic abc",
        // gives absent.
        if(authenticationHeaderValue.toLowerCase().startsWith(TOKEN_PREFIX.toLowerCase())) {
            return Optional.of(authenticationHeaderValue.substring(TOKEN_PREFIX.length()));
        } else {
            return Optional.absent();
        }
    }

    public static Optional<String> extractFromCookies(String cookieValue) throws RuntimeException {
        return extractFromAuthenticationHeader(cookieValue);
    }
}
