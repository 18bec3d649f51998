/*
 * Authenticates bearer tokens as signed JWTs and authorizes the resulting claims by scope and
 * subject. The constructor loads a JSON Web Key set once and builds a single JwtConsumer that is
 * reused for every token. authenticate rejects an absent or empty token, lets the consumer check
 * signature, algorithm and expiry, and wraps the claims. authorize takes those Claims, checks the
 * scope claim against the required scopes and then tests the subject. Failures surface as
 * unchecked security exceptions.
 */
package com.weldatec.reflex.cep.security;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.keys.resolvers.JwksVerificationKeyResolver;
import org.jose4j.keys.resolvers.VerificationKeyResolver;
import org.springframework.core.io.Resource;

public class SecurityServiceImpl implements SecurityService {

    /**
     * Name of the claim that holds the token's scopes as a list of strings; the signing service
     * writes the same name.
     */
    private static final String SCOPES_CLAIM_KEY = "scope";

    final JsonWebKeySet jwkStore;

    final JwtConsumer jwtConsumer;

    public SecurityServiceImpl(
            Resource jwkStoreResource,
            List<String> jwsAlgorithmWhiteList,
            int allowedClockSkew) {

        jwkStore = KeyStoreLoader.loadFromResource(jwkStoreResource);
        // Chooses the verification key from the set using the token's header, such as its key id.
        VerificationKeyResolver keyResolver = new JwksVerificationKeyResolver(jwkStore.getJsonWebKeys());
        // Only the listed JWS algorithms are accepted; a token signed with any other algorithm
        // fails processing.
        AlgorithmConstraints algorithmConstraints = new AlgorithmConstraints(
                AlgorithmConstraints.ConstraintType.WHITELIST,
                jwsAlgorithmWhiteList.toArray(new String[jwsAlgorithmWhiteList.size()]));
        // Tokens must carry an expiration time and their audience is not checked. The skew widens
        // the expiry and not-before checks by the given number of seconds.
        JwtConsumerBuilder jwtConsumerBuilder = new JwtConsumerBuilder()
                .setRequireExpirationTime()
                .setSkipDefaultAudienceValidation()
                .setVerificationKeyResolver(keyResolver)
                .setAllowedClockSkewInSeconds(allowedClockSkew)
                .setJwsAlgorithmConstraints(algorithmConstraints)
        ;
        jwtConsumer = jwtConsumerBuilder.build();
    }

    @Override
    public Claims authenticate(Optional<String> token) throws AbstractSecurityException {
        final String ensuredToken = ensureToken(token);
        final JwtClaims claims = ensureClaims(ensuredToken);
        return new Claims(claims);
    }

    /**
     * Only internal method, since preferred method takes a Predicate
     */
    private void authorize(Claims claims, List<String> requiredScopes, Optional<String> requiredSubject) throws RuntimeException {
        final JwtClaims jwtClaims = claims.getClaims();
        ensureScopes(jwtClaims, requiredScopes);
        if (requiredSubject.isPresent()) {
            final String subjectFromToken;
            try {
                subjectFromToken = jwtClaims.getSubject();
            } catch (MalformedClaimException e) {
                throw new InvalidTokenException("The Bearer token contains no valid subject.");
            }
            if (!Objects.equals(requiredSubject.get(), subjectFromToken)) {
                throw new InvalidSubjectException("The Bearer token has the wrong subject.");
            }
        }
    }

    /**
     *Only internal method, since preferred method takes Predicate
     */
    private void authorize(Claims claims, List<String> requiredScopes, Map<String, String> subjects, String assignee) throws RuntimeException {
        final JwtClaims jwtClaims = claims.getClaims();
        ensureScopes(jwtClaims, requiredScopes);
        // subject is resolved from assignee and mapped values
        if (subjects.containsKey(assignee)) {
            try {
                String subjectFormToken = jwtClaims.getSubject();
                if (!Objects.equals(subjects.get(assignee), subjectFormToken)) {
                    throw new InvalidSubjectException("The Bearer token has the wrong subject.");
                }
            } catch (MalformedClaimException e) {
                throw new InvalidTokenException("The Bearer token contains no valid subject.");
            }
        }
    }

    @Override
    public void authorize(Claims claims, List<String> requiredScopes, Predicate<String> subjectMatcher) {
        // Scopes are checked before the subject, so a token that fails both checks reports
        // InsufficientScopeException.
        final JwtClaims jwtClaims = claims.getClaims();
        ensureScopes(jwtClaims, requiredScopes);
        try {
            String subjectFormToken = jwtClaims.getSubject();
            // A token without a subject is refused before the matcher runs, so the predicate never
            // receives null.
            if ((subjectFormToken == null) || !subjectMatcher.apply(subjectFormToken)) {
                throw new InvalidSubjectException("The Bearer token has the wrong subject.");
            }
        } catch (MalformedClaimException e) {
            throw new InvalidTokenException("The Bearer token contains no valid subject.");
        }
    }


    private String ensureToken(Optional<String> token) {
        // A present but empty string counts as missing. For example, a header holding only the
        // prefix yields an empty token and MissingTokenException.
        if(!token.isPresent() || token.get().isEmpty())
            throw new MissingTokenException();
        return token.get();
    }

    /**
     *
     * @param token the compact serialized JWT
     * @return Claims if the token could be processed successfully.
     * @throws InvalidTokenException if the JWT token could not be parsed
     */
    private JwtClaims ensureClaims(String token) {
        final JwtClaims claims;
        try {
            // Verifies the signature, the algorithm and the time claims. Any failure comes back as
            // InvalidJwtException and is rethrown as InvalidTokenException with its message.
            claims = jwtConsumer.processToClaims(token);
        } catch (InvalidJwtException e) {
            throw new InvalidTokenException("Failed to authenticate: " + e.getMessage(), e);
        }
        return claims;
    }

    /**
     * @throws InsufficientScopeException if the JWT token did not contain all required scopes
     */
    private void ensureScopes(JwtClaims claims, List<String> requiredScopes) {
        // An empty required list passes without reading the scope claim at all.
        if (!requiredScopes.isEmpty()) {
            final List<String> scopesInToken = extractScopes(claims);
            // Order and extra scopes don't matter: a token with [read, write, admin] satisfies
            // [write, read], while [read] fails for [read, write].
            if (!scopesInToken.containsAll(requiredScopes)) {
                throw new InsufficientScopeException(requiredScopes, "The Bearer token does not contain all required scopes.");
            }
        }
    }

    private List<String> extractScopes(JwtClaims claims) {
        final List<String> scopesInToken;
        try {
            // a missing scope claim yields an empty list
            scopesInToken = MoreObjects.firstNonNull(claims.getStringListClaimValue(SCOPES_CLAIM_KEY), Collections.<String>emptyList());
        } catch (MalformedClaimException e) {
            // A scope claim that is not a list of strings is treated like a missing one, so any
            // non-empty requirement then fails as insufficient scope.
            return Collections.emptyList();
        }
        return scopesInToken;
    }
}
