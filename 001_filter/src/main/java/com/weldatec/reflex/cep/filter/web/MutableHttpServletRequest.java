/*
 * Wraps a servlet request so that an "Authentication" header that is missing or empty is filled
 * from a cookie of the same name. getHeader and getHeaders fall back to lookupCookieWithToken,
 * which takes the first matching cookie, URL-decodes it as UTF-8 and trims surrounding double
 * quotes.
 */
package com.weldatec.reflex.cep.filter.web;

import com.google.common.base.CharMatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * takes a dtoken from a cookie and adds it to an incoming request.
 */
class MutableHttpServletRequest extends HttpServletRequestWrapper {
    private final Logger LOG = LoggerFactory.getLogger(MutableHttpServletRequest.class);

    public static final String AUTH_COOKIE_NAME = "Authentication";
    public static final String AUTH_HEADER_NAME = "Authentication";

    public MutableHttpServletRequest(
            HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getHeader(String name) {
        String header = super.getHeader(name);
        // The cookie is read only when the real header is null or empty, and only for the exact,
        // case-sensitive name.
        if ((header == null || header.equals("")) && AUTH_HEADER_NAME.equals(name))
            header = lookupCookieWithToken();
        return header;
    }

    /**
     * Get all the headers from the HttpServletRequest and also the
     * header for the DToken
     */
    @Override
    public Enumeration<String> getHeaderNames() {
        List<String> list = new ArrayList<>();
        HttpServletRequest request = (HttpServletRequest) getRequest();
        Enumeration<String> e = request.getHeaderNames();
        while(e.hasMoreElements()) {
            String n = e.nextElement();
            list.add(n);
        }
        // add DToken header
        list.add(AUTH_HEADER_NAME);
        // The auth name is appended whether or not any source supplies it, so it can appear twice
        // when the request already carries the header.
        return Collections.enumeration(list);
    }


    public Enumeration<String> getHeaders(String name) {
        Enumeration<String> currentHeaders = super.getHeaders(name);
        // A non-empty result from the wrapped request wins; a null or empty one falls through to
        // the cookie lookup.
        if (currentHeaders != null && currentHeaders.hasMoreElements()) {
            return currentHeaders;
        }

        // Other names return the wrapped result unchanged, which may be null or empty.
        if (!name.equals(AUTH_HEADER_NAME)) {
            return currentHeaders;
        }

        String token = lookupCookieWithToken();
        // An absent cookie or one that decodes to an empty string gives an empty enumeration
        // rather than null.
        if (token == null || token.equals(""))
            return Collections.emptyEnumeration();
        else  {
            List<String> list = new ArrayList<>();
            list.add(token);
            return Collections.enumeration(list);
        }

    }

    private String lookupCookieWithToken() {
        HttpServletRequest request = (HttpServletRequest) getRequest();
        Cookie[] cookies = request.getCookies();
        String token = null;
        if (cookies != null && cookies.length > 0) {
            for (Cookie cookie: cookies) {
                // Only the first cookie with this name is used; if decoding throws, the loop stops
                // and the token stays null.
                if (cookie.getName().equals(AUTH_COOKIE_NAME)) {
                    try {
                        token = decodeAndCleanUpCookieValue(cookie.getValue());
                        break;
                    } catch (UnsupportedEncodingException e) {
                        LOG.error(e.getMessage(), e);
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        return token;
    }

    /**
     * Decode the Token stored as cookie.
     */
    private static String decodeAndCleanUpCookieValue(final String cookieValue) throws UnsupportedEncodingException {
        // URLDecoder turns "+" into a space, so %22ab+c%22 decodes to "ab c" in quotes and is then
        // trimmed to ab c.
        String decodedValue = URLDecoder.decode(cookieValue, "UTF-8");
        return CharMatcher.is('"').trimFrom(decodedValue);
    }
}
