/*
 * Tests how the handler turns a runtime exception into an error response. With detail on, the body
 * carries the exception class, its cause and its stack frames; with detail off it carries only the
 * status reason phrase. It also checks that a @ResponseStatus code on the exception class sets the
 * answer. Finally it checks that ExceptionModel cuts the cause chain at a fixed depth.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.request.ServletWebRequest;

class CustomResponseEntityExceptionHandlerTest {

    private final ServletWebRequest request = new ServletWebRequest(new MockHttpServletRequest("GET", "/x"));

    @Test
    void detailedErrorCarriesTheExceptionAndItsCause() {
        ResponseEntity<ErrorModel> response = new CustomResponseEntityExceptionHandler(true)
                .onRuntimeException(new IllegalStateException("outer", new IllegalArgumentException("inner")), request);

        // Turning the body into a JSON tree checks the property names clients see, not just the
        // Java fields.
        JsonNode json = new ObjectMapper().valueToTree(response.getBody());

        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.getStatusCode());
        assertEquals("outer", json.get("message").asText());
        assertEquals(500, json.get("status").asInt());
        assertEquals("java.lang.IllegalStateException", json.at("/exception/exceptionClass").asText());
        assertEquals("java.lang.IllegalArgumentException", json.at("/exception/cause/exceptionClass").asText());
        // The exception is created in this method, so its top frame names this test class and
        // method.
        assertEquals(getClass().getName(), json.at("/exception/stackTrace/0/className").asText());
        assertEquals("detailedErrorCarriesTheExceptionAndItsCause", json.at("/exception/stackTrace/0/methodName").asText());
    }

    @Test
    void compactErrorHidesTheException() {
        ErrorModel body = new CustomResponseEntityExceptionHandler(false)
                .onRuntimeException(new IllegalStateException("secret"), request).getBody();

        // The reason phrase replaces the exception's own message "secret".
        assertEquals("Internal Server Error", body.message);
        assertNull(body.exception);
    }

    /**
     * Sets the status only through the annotation's code attribute.
     */
    @ResponseStatus(code = HttpStatus.CONFLICT)
    static class ConflictException extends RuntimeException {
    }

    @Test
    void statusGivenAsCodeOfTheAnnotationIsAnswered() {
        assertEquals(HttpStatus.CONFLICT, new CustomResponseEntityExceptionHandler(false)
                .onRuntimeException(new ConflictException(), request).getStatusCode());
    }

    @Test
    void causeChainIsCutAtTheDepthLimit() {
        // Builds 30 exceptions, "29" outermost, each wrapping the previous one down to "0".
        Throwable chain = new RuntimeException("0");
        for (int i = 1; i < 30; i++) {
            chain = new RuntimeException(String.valueOf(i), chain);
        }

        int levels = 0;
        for (ExceptionModel model = ExceptionModel.toModel(chain); model != null; model = model.cause) {
            levels++;
        }

        // The outer model plus every cause reached gives 21 levels, so 9 of the 30 links are
        // dropped.
        assertEquals(21, levels);
    }
}
