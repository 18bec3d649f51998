package com.weldatec.reflex.cep.security;

import java.util.List;

/**
 * Issues signed API access tokens.
 */
public interface SigningService {

    /**
     *
     * @param subject the entitled subject (e.g., company id); may be null.
     * @param scopes a list of scopes for the entitlement; may be null.
     * @param expirationTime in seconds.
     * @return the API access token as a compact serialized String.
     */
    String createToken(String subject, List<String> scopes, int expirationTime);
}
