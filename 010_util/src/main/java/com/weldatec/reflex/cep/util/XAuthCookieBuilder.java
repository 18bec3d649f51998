/*
 * Builds the value of a Set-Cookie header that carries an auth token as a bearer credential in a
 * cookie named Authorization. The Domain and Secure attributes are optional, while Path and
 * HttpOnly are always added.
 */
package com.weldatec.reflex.cep.util;

public final class XAuthCookieBuilder {

    private static final String AUTH_COOKIE_NAME = "Authorization";

    public static String createSetCookieValue(String authToken,
                                              String path,
                                              String domain,
                                              boolean secure) {

        // The space after Bearer is written as %20 because RFC 6265 does not allow a raw space in
        // a cookie value. For token abc the value starts Authorization=Bearer%20abc.
        StringBuilder sb = new StringBuilder(AUTH_COOKIE_NAME)
                .append("=")
                .append("Bearer%20")
                .append(authToken);

        // If the domain is null, empty or only whitespace, the Domain attribute is left out.
        if (domain != null && (!"".equals(domain.trim()))) {
            sb.append(";")
                    .append("Domain=")
                    .append(domain);
        }
        sb.append(";")
                .append("Path=")
                .append(path);

        if (secure) {
            sb.append(";").append("Secure");
        }

        // HttpOnly is always set, so browser scripts cannot read the token through
        // document.cookie.
        sb.append(";").append("HttpOnly");
        return sb.toString();
    }
}
