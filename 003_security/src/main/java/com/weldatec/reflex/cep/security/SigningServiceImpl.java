/*
 * Issues signed JWTs that carry issuer, subject, scopes and time claims. The constructor loads the
 * key set once and finds the key with the configured id and use "sig". For public-key types it
 * keeps the private half, otherwise the plain key. createToken builds fresh claims and a fresh
 * JsonWebSignature on each call and reads only final fields.
 */
package com.weldatec.reflex.cep.security;

import com.google.common.base.Preconditions;

import java.security.Key;
import java.util.List;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.lang.JoseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;

public class SigningServiceImpl implements SigningService {

    private static final String SCOPES_CLAIM_KEY = "scope";

    final String signingKeyIdentifier;

    final Key signingKey;

    final String signingAlgorithm;

    final String issuer;

    final int notBeforeTimeOffsetSeconds;

    /**
     * Rejects the unsigned "none" algorithm, so a misconfigured algorithm fails at serialization
     * instead of producing an unsigned token.
     */
    final AlgorithmConstraints algorithmConstraints = new AlgorithmConstraints(
            AlgorithmConstraints.ConstraintType.BLACKLIST,
            "none");

    @Autowired
    public SigningServiceImpl(
            Resource jwkStoreResource,
            String signingKeyIdentifier,
            String signingAlgorithm,
            String issuer,
            int notBeforeTimeOffsetSeconds) {

        this.signingKeyIdentifier = signingKeyIdentifier;

        JsonWebKeySet jwkStore = KeyStoreLoader.loadFromResource(jwkStoreResource);

        // The lookup uses only the key id and use "sig"; key type and algorithm are left open.
        final JsonWebKey jwkSigningKey = jwkStore.findJsonWebKey(signingKeyIdentifier, null, "sig", null);
        if (jwkSigningKey == null) {
            throw new IllegalArgumentException(
                    "Could not load signingKey with id " + "[" + signingKeyIdentifier + "] " +
                            "from " + jwkStoreResource + ".");
        }

        // Public-key types need their private key to sign. A set that holds only the public half
        // leaves null here, which fails the check below.
        if (jwkSigningKey instanceof PublicJsonWebKey) {
            signingKey = ((PublicJsonWebKey)jwkSigningKey).getPrivateKey();
        } else {
            signingKey = jwkSigningKey.getKey();
        }
        if (signingKey == null) {
            throw new IllegalArgumentException(
                    "Could not load (private) signingKey with id " + "[" + signingKeyIdentifier + "] " +
                            "from keystore " + jwkStoreResource + ".");
        }

        this.signingAlgorithm = signingAlgorithm;
        this.issuer = issuer;
        this.notBeforeTimeOffsetSeconds = notBeforeTimeOffsetSeconds;

    }

    @Override
    public String createToken(String subject, List<String> scopes, int expirationTime) throws IllegalStateException {

        // Negative durations are rejected with IllegalArgumentException; zero gives a token whose
        // expiry equals its issue time.
        Preconditions.checkArgument(expirationTime >= 0, "expirationTime must be a positive number.");

        // Create the Claims, which will be the content of the JWT
        JwtClaims claims = new JwtClaims();
        claims.setIssuer(issuer);
        claims.setIssuedAtToNow();
        // Example: expirationTime 3600 at time T gives exp T+3600, and an offset of 60 gives nbf
        // T-60. Clocks slightly behind the issuer therefore still accept the token.
        NumericDate expirationDate = NumericDate.now();
        expirationDate.addSeconds(expirationTime);
        claims.setExpirationTime(expirationDate);
        NumericDate notBeforeDate = NumericDate.now();
        notBeforeDate.addSeconds(-notBeforeTimeOffsetSeconds);
        claims.setNotBefore(notBeforeDate);
        // A null subject or null scopes leave that claim out entirely rather than writing an empty
        // value.
        if (subject != null)
            claims.setSubject(subject);           // to whom the token is intended to be sent
        if (scopes != null)
            claims.setStringListClaim(SCOPES_CLAIM_KEY, scopes);
        // A random jti makes every token distinct, even for identical inputs.
        claims.setGeneratedJwtId();

        JsonWebSignature jws = new JsonWebSignature();

        jws.setAlgorithmConstraints(algorithmConstraints);

        // The payload of the JWS is JSON content of the JWT Claims
        jws.setPayload(claims.toJson());

        jws.setKey(signingKey);

        jws.setKeyIdHeaderValue(signingKeyIdentifier);
        jws.setAlgorithmHeaderValue(signingAlgorithm);

        try {
            return jws.getCompactSerialization();
        } catch (JoseException e) {
            throw new IllegalStateException("Could not create token: " + e.getMessage(), e);
        }
    }
}
