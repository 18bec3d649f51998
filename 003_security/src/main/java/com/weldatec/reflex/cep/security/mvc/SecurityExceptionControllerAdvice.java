/*
 * Turns security exceptions thrown by Spring MVC handlers into empty-body responses that carry a
 * Bearer WWW-Authenticate challenge. The exception subtype picks the status, 401 or 403, and the
 * error parameters in the header. Subtypes that are not recognized are rethrown.
 */
package com.weldatec.reflex.cep.security.mvc;

import com.google.common.base.Joiner;
import com.weldatec.reflex.cep.security.AbstractSecurityException;
import com.weldatec.reflex.cep.security.InsufficientScopeException;
import com.weldatec.reflex.cep.security.InvalidSubjectException;
import com.weldatec.reflex.cep.security.InvalidTokenException;
import com.weldatec.reflex.cep.security.MissingTokenException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class SecurityExceptionControllerAdvice {

    public static final String WWW_AUTHENTITCATE_HEADER = "WWW-Authenticate";
    private static final String ERROR_INVALID_TOKEN_PARAM = "error=\"invalid_token\"";
    private static final String ERROR_INSUFICCIENT_SCOPE_PARAM = "error=\"insufficient_scope\"";

    @ExceptionHandler(AbstractSecurityException.class)
    public ResponseEntity<Void> onBadRequestExceptionType(final AbstractSecurityException e) {
        HttpHeaders httpHeaders = new HttpHeaders();

        HttpStatus httpStatus;
        List<String> authHeaderParams = new ArrayList<String>();
        // The description is added first, so it always comes before the error and scope parameters
        // in the header.
        if (e.getMessage() != null) {
            //replace double quotes so the message fits inside a quoted parameter value
            authHeaderParams.add("error_description=\"" + e.getMessage().replace('"', '\'') + "\"");
        }
        // Subtype checks run in order, and the first match decides. Any other subtype leaves this
        // method by being rethrown before a header is built.
        if (e instanceof InsufficientScopeException) {
            httpStatus = HttpStatus.FORBIDDEN;
            InsufficientScopeException insufficientScopeException = (InsufficientScopeException) e;
            authHeaderParams.add(ERROR_INSUFICCIENT_SCOPE_PARAM);
            // Required scopes are space-separated inside one quoted value, so ["read","write"]
            // gives scope="read write".
            authHeaderParams.add("scope=\"" + Joiner.on(" ").join(insufficientScopeException.getRequiredScopes()) + "\"");
        } else if (e instanceof InvalidTokenException) {
            authHeaderParams.add(ERROR_INVALID_TOKEN_PARAM);
            httpStatus = HttpStatus.UNAUTHORIZED;
        } else if (e instanceof InvalidSubjectException) {
            //FIXME does not feel right to declare insufficient scope
            //but not sure what error to return here.
            authHeaderParams.add(ERROR_INSUFICCIENT_SCOPE_PARAM);
            httpStatus = HttpStatus.FORBIDDEN;
        } else if (e instanceof MissingTokenException) {
            // A missing token gets a bare challenge, so any description added above is dropped.
            authHeaderParams.clear();
            httpStatus = HttpStatus.UNAUTHORIZED;
        } else {
            //rethrow exceptions that haven't been recognized so other handlers can process them
            throw e;
        }

        // Parameters are comma-joined, so an InvalidTokenException with message expired gives:
        // Bearer error_description="expired",error="invalid_token". With no parameters the value
        // is "Bearer " with a trailing space.
        httpHeaders.add(WWW_AUTHENTITCATE_HEADER, "Bearer " + Joiner.on(",").join(authHeaderParams));
        return new ResponseEntity<Void>(httpHeaders, httpStatus);
    }
}
