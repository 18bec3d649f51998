/*
 * Spring MVC controller advice that turns exceptions thrown while handling a request into an
 * ErrorModel body with a matching HTTP status. Binding and parsing failures map to 400, an unknown
 * path to 404, and method or media type mismatches to 405, 406 or 415. Failed calls to another
 * HTTP service map to 500, and any other exception takes the status from its ResponseStatus
 * annotation, or 500 if it has none. Most handlers go through createErrorResponseEntity, which
 * logs and then builds either a detailed body or a minimal one, depending on the
 * detailedErrorResponse flag fixed at construction.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.MimeType;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * Exception handler for uncaught {@link Exception}s.
 */
@ControllerAdvice
public class CustomResponseEntityExceptionHandler {

    /**
     * A mapper with default configuration, created here and used only to parse JSON bodies of
     * upstream error responses.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    private static final Logger LOG = LoggerFactory.getLogger(CustomResponseEntityExceptionHandler.class);

    /**
     * When true, bodies carry exception messages, the serialized exception chain and extra raw
     * fields. When false, they carry only the status reason phrase and code.
     */
    private boolean detailedErrorResponse;

    /**
     * The flag comes from property com.weldatec.reflex.cep.util.mvc.errors.detailedErrorResponse.
     * DescriptiveErrorsContext also calls this constructor directly with the same property.
     */
    @Autowired
    public CustomResponseEntityExceptionHandler(@Value("${com.weldatec.reflex.cep.util.mvc.errors.detailedErrorResponse}")
                                                  boolean detailedErrorResponse) {
        this.detailedErrorResponse = detailedErrorResponse;
    }

    @ExceptionHandler({MissingServletRequestParameterException.class,
            ServletRequestBindingException.class,
            TypeMismatchException.class,
            MissingServletRequestPartException.class,
            BindException.class})
    public ResponseEntity<ErrorModel> onBadRequestExceptionType(Exception e, NativeWebRequest request) {
        logException(HttpStatus.BAD_REQUEST, request, e);
        return mapError(HttpStatus.BAD_REQUEST, e, new HttpHeaders(), request);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ErrorModel> onParameterValidationError(MethodArgumentNotValidException ex, NativeWebRequest request) {
        List<ObjectError> allErrors = ex.getBindingResult().getAllErrors();
        // Lists.transform returns a lazy view. Each ObjectError is converted when the list is
        // read, for example during JSON serialization.
        List<ValidationError> validationErrors = Lists.transform(allErrors,
                ValidationError::fromObjectError);
        return new ResponseEntity<>(
                new ErrorModel(ex.getMessage(),
                        HttpStatus.BAD_REQUEST.value(),
                        null,
                        validationErrors,
                        null,
                        null),
                HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(NoHandlerFoundException.class)
    public ResponseEntity<ErrorModel> onNotFoundExceptionType(Exception e, NativeWebRequest request) {
        logException(HttpStatus.NOT_FOUND, request, e);
        return mapError(HttpStatus.NOT_FOUND, e, new HttpHeaders(), request);
    }

    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    public ResponseEntity<ErrorModel> onMediaTypeNotSupported(HttpMediaTypeNotSupportedException ex,
                                                                NativeWebRequest request) {
        // The supported types go into the raw fields under supportedMediaTypes as strings. Raw
        // fields are used only in the detailed branch, so the client sees them only in detailed
        // mode.
        Map<String,Object> supportedMediaTypes = Collections.singletonMap("supportedMediaTypes",
                Lists.transform(ex.getSupportedMediaTypes(), MimeType::toString));
        return createErrorResponseEntity(HttpStatus.UNSUPPORTED_MEDIA_TYPE,
                ex,
                new HttpHeaders(),
                supportedMediaTypes,
                request);
    }

    @ExceptionHandler(HttpMediaTypeNotAcceptableException.class)
    public ResponseEntity<ErrorModel> onMediaTypeNotAcceptable(HttpMediaTypeNotAcceptableException ex,
                                                                NativeWebRequest request) {
        // Same shape as the 415 case, but for a request whose Accept header no producible type
        // satisfies; answered with 406.
        Map<String,Object> supportedMediaTypes = Collections.singletonMap("supportedMediaTypes",
                Lists.transform(ex.getSupportedMediaTypes(), MimeType::toString));
        return createErrorResponseEntity(HttpStatus.NOT_ACCEPTABLE,
                ex,
                new HttpHeaders(),
                supportedMediaTypes,
                request);
    }

    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public ResponseEntity<ErrorModel> onRequestMethodNotSupported(HttpRequestMethodNotSupportedException ex,
                                                                   NativeWebRequest request) {
        HttpHeaders headers = new HttpHeaders();
        Set<HttpMethod> supportedMethods = ex.getSupportedHttpMethods();
        // The exception may not know the supported methods. Only when it does is the standard
        // Allow header set on the 405 response.
        if (supportedMethods != null) {
            headers.setAllow(supportedMethods);
        }
        // The method names also go into the body under supportedMethods, which is visible only in
        // detailed mode.
        Map<String,Object> rawSupportedMethods = Collections.singletonMap("supportedMethods", ex.getSupportedMethods());
        return createErrorResponseEntity(HttpStatus.METHOD_NOT_ALLOWED,
                ex,
                headers,
                rawSupportedMethods,
                request);
    }

    /**
     * Shortcut for handlers with no extra body fields; it passes an empty raw-field map.
     */
    private <T extends Exception> ResponseEntity<ErrorModel> mapError(HttpStatus httpStatus,
                                                                       T exception,
                                                                       HttpHeaders headers,
                                                                       NativeWebRequest request) {
        return createErrorResponseEntity(httpStatus,
                exception,
                headers,
                Collections.emptyMap(),
                request);
    }

    /**
     * Central response builder: it flags 500 errors for the servlet container, clears the
     * handler's producible media types, logs, and then chooses the body shape from
     * detailedErrorResponse.
     */
    private <T extends Exception> ResponseEntity<ErrorModel> createErrorResponseEntity(HttpStatus httpStatus,
                                                                                       T exception,
                                                                                       HttpHeaders headers,
                                                                                       Map<String,Object> rawFields,
                                                                                       NativeWebRequest request) {

        if (HttpStatus.INTERNAL_SERVER_ERROR.equals(httpStatus)) {
            // For 500 responses the exception is stored under the standard servlet error attribute
            // javax.servlet.error.exception in request scope, where container error handling can
            // find it.
            request.setAttribute("javax.servlet.error.exception", exception, WebRequest.SCOPE_REQUEST);
        }

        // Removing the media types that the failed handler declared it produces means content
        // negotiation for the error body is not limited to them. This lets, for example, the
        // text/plain ErrorModel writer be chosen.
        request.removeAttribute(HandlerMapping.PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE, WebRequest.SCOPE_REQUEST);

        logException(httpStatus,
                request,
                exception);

        ErrorModel model;
        // Detailed body: the exception's own message, the status, the cause chain as
        // ExceptionModel, and the caller's raw fields. ErrorModel writes each raw field out as a
        // top-level JSON property.
        if (detailedErrorResponse) {
            model = new ErrorModel(exception.getMessage(),
                    httpStatus.value(),
                    null,
                    null,
                    ExceptionModel.toModel(exception),
                    rawFields);
        } else {
            // Minimal body: for 404, message is "Not Found" and status is 404, with no location,
            // validations, exception or extra fields.
            model = new ErrorModel(httpStatus.getReasonPhrase(),
                    httpStatus.value(),
                    null,
                    null,
                    null,
                    null);
        }

        return new ResponseEntity<>(model,
                headers,
                httpStatus);
    }

    /**
     * The log line reads like "GET uri=/path failed with: msg" for servlet requests. For
     * non-servlet requests the method prefix is empty.
     */
    private void logException(HttpStatus httpStatus, NativeWebRequest request, Throwable exception) {
        final String method;
        if (request.getNativeRequest() instanceof HttpServletRequest) {
            HttpServletRequest httpServletRequest = ((HttpServletRequest) request.getNativeRequest());
            method = httpServletRequest.getMethod() + " ";
        } else {
            method = "";
        }

        String msg = method +
                request.getDescription(false) + " failed with: " +
                exception.getMessage();

        // Server errors (5xx) are logged at error with the stack trace, client errors (4xx) at
        // warn without it, and any other series at info.
        switch (httpStatus.series()) {
            case SERVER_ERROR:
                LOG.error(msg, exception);
                break;
            case CLIENT_ERROR:
                LOG.warn(msg);
                break;
            default:
                LOG.info(msg);
        }
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<ErrorModel> onMessageNotReadable(HttpMessageNotReadableException ex,
                                                              NativeWebRequest request,
                                                              HttpServletRequest hsr) {
        logException(HttpStatus.BAD_REQUEST,
                request,
                ex);
        Throwable cause = ex.getCause();
        if (cause instanceof JsonParseException) {
            return new ResponseEntity<>(
                    renderJsonParseException((JsonParseException) cause,
                            HttpStatus.BAD_REQUEST,
                            request),
                    HttpStatus.BAD_REQUEST);
        }

        return mapError(HttpStatus.BAD_REQUEST,
                ex,
                new HttpHeaders(),
                request);
    }

    /**
     * Builds the 400 body for malformed JSON. getOriginalMessage is Jackson's message without the
     * location suffix, because the location is sent separately as a LocationModel. Both appear
     * only in detailed mode.
     */
    private ErrorModel renderJsonParseException(JsonParseException jsonParseException,
                                                   HttpStatus httpStatus,
                                                   NativeWebRequest request) {
        LocationModel locationModel;
        // Jackson may report no location. The location field then stays null, and ErrorModel
        // leaves null values out of the JSON.
        if (jsonParseException.getLocation() == null) {
            locationModel = null;
        } else {
            locationModel = LocationModel.fromJsonLocation(jsonParseException.getLocation());
        }

        // Allow exposing information about this error in logs even if not part of the response
        logException(httpStatus, request, jsonParseException);

        if (detailedErrorResponse) {
            return new ErrorModel("Failed to read request body: " +  jsonParseException.getOriginalMessage(),
                    httpStatus.value(),
                    locationModel,
                    null,
                    null,
                    null);
        } else {
            return new ErrorModel(httpStatus.getReasonPhrase(),
                    httpStatus.value(),
                    null,
                    null,
                    null,
                    null);
        }
    }

    @ExceptionHandler(HttpStatusCodeException.class)
    public ResponseEntity<ErrorModel> onClientHttpException(HttpStatusCodeException ex, NativeWebRequest request) {
        Map<String,Object> upstreamError = new HashMap<>();
        if (detailedErrorResponse) {
            upstreamError.put("response", parseResponseFromHttpClientError(ex));
            upstreamError.put("status", ex.getStatusCode().value());
            upstreamError.put("statusText", ex.getStatusText());
        }

        return createErrorResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR,
                ex,
                new HttpHeaders(),
                Collections.singletonMap("upstream", upstreamError),
                request);
    }

    /**
     * Returns the upstream body as a JSON tree when its Content-Type is compatible with
     * application/json and the body parses. Otherwise, or if parsing throws, it returns the body
     * as a string. For example, application/json with {"a":1} yields an object node, while
     * text/html yields the raw text.
     */
    private Object parseResponseFromHttpClientError(HttpStatusCodeException ex) {
        if (ex.getResponseHeaders().getContentType() != null &&
                ex.getResponseHeaders().getContentType().isCompatibleWith(MediaType.APPLICATION_JSON)) {
            try {
                return objectMapper.readTree(ex.getResponseBodyAsByteArray());
            } catch (IOException ioe) {
                return ex.getResponseBodyAsString();
            }
        } else {
            return ex.getResponseBodyAsString();
        }
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorModel> onRuntimeException(Exception e, NativeWebRequest request) {
        // Only an annotation on the exception's own class is read, not on its superclasses. The
        // merged annotation resolves the code/value alias.
        ResponseStatus responseStatus = AnnotatedElementUtils.getMergedAnnotation(e.getClass(), ResponseStatus.class);

        // Check if an exception is sent by the servlet because the remote client aborted the connection
        if ("org.apache.catalina.connector.ClientAbortException".equals(e.getClass().getCanonicalName())) {
            // Remote end has cancelled the connection, nothing to report
            logNetworkException(request, e);
            // A null ResponseEntity marks the request as handled without writing a body, since the
            // client has already gone.
            return null;
        }

        // Status comes from the merged @ResponseStatus code, which is aliased with value, or 500
        // if there is no annotation. For example, an exception class annotated
        // @ResponseStatus(HttpStatus.CONFLICT) yields 409.
        HttpStatus responseCode = responseStatus != null ? responseStatus.code() : HttpStatus.INTERNAL_SERVER_ERROR;
        logException(responseCode, request, e);
        return mapError(responseCode, e, new HttpHeaders(), request);
    }

    /**
     * Aborted connections are logged only at debug, with the same method and request-description
     * prefix as logException and without a stack trace.
     */
    private void logNetworkException(NativeWebRequest request, Throwable e) {
        final String method;
        if (request.getNativeRequest() instanceof HttpServletRequest) {
            HttpServletRequest httpServletRequest = ((HttpServletRequest) request.getNativeRequest());
            method = httpServletRequest.getMethod() + " ";
        } else {
            method = "";
        }

        LOG.debug("Servlet client network communcation failed at " +
                method +
                request.getDescription(false) + ": " +
                e.getMessage());
    }
}
