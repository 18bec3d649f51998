/*
 * Wraps a parsed jose4j JwtClaims so that code outside the package sees only the subject. Package
 * code such as SecurityServiceImpl reaches the full claims through the package-private accessor.
 */
package com.weldatec.reflex.cep.security;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;

/**
 * Container class for JwtClaims (kept separate to avoid exposing the underlying
 * framework).
 */
public final class Claims {
    private final JwtClaims claims;

    Claims(JwtClaims claims) {
        this.claims = claims;
    }

    JwtClaims getClaims() {
        return claims;
    }

    public String getSubject() throws IllegalStateException {
        try {
            return getClaims().getSubject();
        } catch (MalformedClaimException e) {
            throw new IllegalStateException(
                    "Could not parse subject: " + e.getMessage(), e);
        }
    }
}
