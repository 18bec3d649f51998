/*
 * Tests token issuing, authentication, authorization and the HTTP answers to refusals, all against
 * one RSA key generated per run. The same key set feeds both the signing service, which issues
 * tokens, and the security service, which verifies them; that shared key is why a token created by
 * one is accepted by the other. The tests cover each refusal exception the service raises. They
 * also check the status and WWW-Authenticate challenge the controller advice builds for each.
 */
package com.weldatec.reflex.cep.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.weldatec.reflex.cep.security.mvc.SecurityExceptionControllerAdvice;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class SecurityServiceTest {

    private static SigningService signingService;
    private static SecurityService securityService;

    @BeforeAll
    static void keys() throws Exception {
        RsaJsonWebKey key = RsaJwkGenerator.generateJwk(2048);
        key.setKeyId("test-sig");
        key.setUse("sig");
        // Written with the private part included so the signing service can sign; the verifier
        // reads the very same bytes.
        ByteArrayResource jwks = new ByteArrayResource(new JsonWebKeySet(key)
                .toJson(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE).getBytes(StandardCharsets.UTF_8));
        signingService = new SigningServiceImpl(jwks, "test-sig", "RS256", "test-issuer", 60);
        securityService = new SecurityServiceImpl(jwks, List.of("RS256"), 30);
    }

    @Test
    void acceptsSignedTokenWithScopesAndSubject() {
        // The subject and scopes issued here are exactly what authorize checks below: scope read
        // and subject "assessment-1".
        String token = signingService.createToken("assessment-1", List.of("read", "write"), 300);

        Claims claims = securityService.authenticate(Optional.of(token));
        securityService.authorize(claims, List.of("read"), Predicates.equalTo("assessment-1"));

        assertEquals("assessment-1", claims.getSubject());
    }

    @Test
    void refusesMissingInvalidAndInsufficientTokens() {
        String token = signingService.createToken("assessment-1", List.of("read"), 300);
        Claims claims = securityService.authenticate(Optional.of(token));

        assertThrows(MissingTokenException.class, () -> securityService.authenticate(Optional.absent()));
        // Appending a character alters the signature part of the compact token, so verification
        // fails and this is an invalid token, not a missing one.
        assertThrows(InvalidTokenException.class, () -> securityService.authenticate(Optional.of(token + "x")));
        // The token holds only read, so requiring write fails even though the subject predicate
        // accepts anything.
        assertThrows(InsufficientScopeException.class,
                () -> securityService.authorize(claims, List.of("write"), Predicates.alwaysTrue()));
        // Scope read is held, so only the subject check fails here.
        assertThrows(InvalidSubjectException.class,
                () -> securityService.authorize(claims, List.of("read"), Predicates.equalTo("assessment-2")));
    }

    @Test
    void adviceAnswersRefusalsWithStatusAndChallenge() {
        SecurityExceptionControllerAdvice advice = new SecurityExceptionControllerAdvice();

        ResponseEntity<Void> missing = advice.onBadRequestExceptionType(new MissingTokenException());
        ResponseEntity<Void> invalid = advice.onBadRequestExceptionType(new InvalidTokenException("expired"));
        ResponseEntity<Void> scope = advice.onBadRequestExceptionType(new InsufficientScopeException(List.of("read", "write")));

        assertEquals(HttpStatus.UNAUTHORIZED, missing.getStatusCode());
        // With no token the challenge is the scheme and one space, with no error attributes.
        assertEquals("Bearer ", missing.getHeaders().getFirst("WWW-Authenticate"));
        assertEquals(HttpStatus.UNAUTHORIZED, invalid.getStatusCode());
        // The exception message becomes error_description, written before the error code.
        assertEquals("Bearer error_description=\"expired\",error=\"invalid_token\"", invalid.getHeaders().getFirst("WWW-Authenticate"));
        assertEquals(HttpStatus.FORBIDDEN, scope.getStatusCode());
        // A scope refusal answers 403 rather than 401, and the scopes are joined by a single
        // space.
        assertEquals("Bearer error=\"insufficient_scope\",scope=\"read write\"", scope.getHeaders().getFirst("WWW-Authenticate"));
    }
}
