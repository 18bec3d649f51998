/*
 * Turns exceptions escaping the Spring MVC controllers into HTTP responses, mostly plain-text
 * bodies carrying the exception message with a 400, 403, 404, 500 or 303 status. Framework
 * failures such as unreadable request bodies, mistyped arguments and failed bean validation are
 * rewrapped into this package's InvalidRequestBodyException or InvalidQueryParamException and
 * passed on to those handlers, so the replies share one format. Knowledge-base and
 * request-validation failures go through jsonProblemOrText, which builds details with the injected
 * ProblemDetailsFactory and answers with problem JSON or plain text depending on the Accept
 * header. handleRuntimeError is the fallback for unmatched runtime exceptions, and other handlers
 * also call it when their own processing fails.
 */
package com.weldatec.reflex.ras.rest;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.weldatec.reflex.ras.api.assessment.RequestValidationException;
import com.weldatec.reflex.ras.core.InvalidArchiveException;
import com.weldatec.reflex.ras.core.KnowledgeBaseDecodeException;
import com.weldatec.reflex.ras.core.MissingManifestException;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.KnowledgeBaseAlreadyDeployedException;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.UnsupportedKnowledgeBaseCompilerVersionException;
import com.weldatec.reflex.ras.rest.model.AbstractModelObject;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.problem.ProblemDetails;
import com.weldatec.reflex.ras.rest.problem.ProblemDetailsFactory;
import com.weldatec.reflex.ras.rest.service.knowledgebase.KnowledgebaseVersionNotFoundException;
import com.weldatec.reflex.ras.rest.util.ExceptionHelper;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.IncompatibleKnowledgeBaseException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KbSingleModeValidationException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseNotAvailableException;

import java.lang.annotation.Annotation;
import java.util.Objects;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.util.MimeType;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.method.annotation.MethodArgumentConversionNotSupportedException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@ControllerAdvice
public class GlobalExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	private static final MimeType PROBLEM_JSON_MIME = MimeType.valueOf("application/problem+json");

	private final ProblemDetailsFactory detailsFactory;

	@Autowired
	public GlobalExceptionHandler(ProblemDetailsFactory detailsFactory) {
		// Fails at construction, so jsonProblemOrText can always rely on a factory being present.
		this.detailsFactory = Objects.requireNonNull(detailsFactory, "Factory of problem details must not be null.");
	}

	/**
	 * The problem-JSON handlers reach the factory through this getter to pass its create overloads
	 * as method references.
	 */
	public ProblemDetailsFactory getDetailsFactory() {
		return detailsFactory;
	}

	@ExceptionHandler(KnowledgebaseVersionNotFoundException.class)
	public ResponseEntity<String> handleKnowledgebaseVersionNotFound(KnowledgebaseVersionNotFoundException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.NOT_FOUND);
	}

	/**
	 * Also the shared endpoint for body conversion and body validation failures, which build an
	 * InvalidRequestBodyException first and delegate here.
	 */
	@ExceptionHandler(InvalidRequestBodyException.class)
	public ResponseEntity<String> handleInvalidRequestBody(InvalidRequestBodyException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(InvalidRequestPartException.class)
	public ResponseEntity<String> handleInvalidRequestPart(InvalidRequestPartException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(InvalidQueryParamException.class)
	public ResponseEntity<String> handleInvalidQueryParam(InvalidQueryParamException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(MissingQueryParamException.class)
	public ResponseEntity<String> handleMissingQueryParam(MissingQueryParamException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(InvalidPathVariableException.class)
	public ResponseEntity<String> handleInvalidPathVariable(InvalidPathVariableException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(ResourceNotFoundException.class)
	public ResponseEntity<String> handleResourceNotFound(ResourceNotFoundException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.NOT_FOUND);
	}

	/**
	 * Not an error: logged at info, answered with 303 and a Location header pointing at the
	 * resource holding the result, and no body.
	 */
	@ExceptionHandler(ResultAtOtherResourceException.class)
	public ResponseEntity<String> handleResultAtOtherResource(ResultAtOtherResourceException exc) {
		log.info(exc.toString(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(exc.getOtherResource());

		return new ResponseEntity<String>(headers, HttpStatus.SEE_OTHER);
	}

	/**
	 * Logged at error level rather than warn, unlike the other client-side failures, and answered
	 * with 403.
	 */
	@ExceptionHandler(ResourceAccessControlException.class)
	public ResponseEntity<String> handleResourceAccessControl(ResourceAccessControlException exc) {
		log.error(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.FORBIDDEN);
	}

	/**
	 * Walks the Jackson mapping path to name the offending property, then reuses
	 * handleInvalidRequestBody for the 400 reply. For a failure in the amount field of the third
	 * element of an items array, the references are items, index 2 and amount, giving
	 * "/items/2/amount". The message is the first line of the innermost cause's message. Any
	 * RuntimeException raised while doing this becomes a 500 through handleRuntimeError instead of
	 * escaping the handler.
	 */
	@ExceptionHandler(HttpMessageConversionException.class)
	public ResponseEntity<String> handleRequestBodyConversionException(HttpMessageConversionException exc) {
		try {
			InvalidRequestBodyException invalidRequestBodyException;

			ExceptionHelper exception = ExceptionHelper.exception(exc);
			if (exception.isCausedByInstanceOf(JsonMappingException.class)) {
				JsonMappingException jsonMappingException = exception.getCauseInstanceOf(JsonMappingException.class);

				AbstractModelObject body = null;
				StringBuilder propertyPath = new StringBuilder();
				for (JsonMappingException.Reference pathElement : jsonMappingException.getPath()) {
					// The body is taken once, from the first path reference whose source object is
					// a model object; later references only extend the path.
					if (body == null) {
						Object pathElementObject = pathElement.getFrom();
						if (pathElementObject != null && (pathElementObject instanceof AbstractModelObject)) {
							body = (AbstractModelObject) pathElementObject;
						}
					}

					// Object properties carry a field name, array elements carry only an index, so
					// each path segment is one or the other.
					if (pathElement.getFieldName() != null) {
						propertyPath.append("/").append(pathElement.getFieldName());
					}
					else {
						propertyPath.append("/").append(pathElement.getIndex());
					}
				}

				invalidRequestBodyException = new InvalidRequestBodyException(body, propertyPath.toString(),
						ExceptionHelper.exception(exception.getUltimateCause()).message().firstLine(), exc);
			}
			else {
				invalidRequestBodyException = new InvalidRequestBodyException(
						ExceptionHelper.exception(exception.getUltimateCause()).message().firstLine(), exc);
			}

			return this.handleInvalidRequestBody(invalidRequestBodyException);
		}
		catch (RuntimeException runtimeException) {
			return this.handleRuntimeError(runtimeException);
		}
	}

	@ExceptionHandler({ MethodArgumentTypeMismatchException.class, MethodArgumentConversionNotSupportedException.class })
	public ResponseEntity<String> handleMismatchingQueryParamType(TypeMismatchException exc) {
		try {
			MethodParameter methodParam = extractMethodParameter(exc);
			ParameterKind methodParamKind = ParameterKind.inferFrom(methodParam);

			switch (methodParamKind) {
			case RequestParam:
				String queryParamName = inferQueryParameterName(methodParam, exc);
				String queryParamValue = String.valueOf(exc.getValue());

				return this.handleInvalidQueryParam(new InvalidQueryParamException(queryParamName, queryParamValue,
						ExceptionHelper.exception(ExceptionHelper.exception(exc).getUltimateCause()).message().firstLine(),
						exc));
			default:
				// fall through to default handling by the runtime exception handler
				break;
			}

			return this.handleRuntimeError(exc);
		}
		catch (RuntimeException runtimeException) {
			return this.handleRuntimeError(runtimeException);
		}
	}

	/**
	 * Both accepted exception types expose the failing parameter. Any other type raises a
	 * RuntimeException, which the caller's catch turns into a 500.
	 */
	private static MethodParameter extractMethodParameter(TypeMismatchException exc) {
		if (exc instanceof MethodArgumentTypeMismatchException) {
			return ((MethodArgumentTypeMismatchException) exc).getParameter();
		}
		else if (exc instanceof MethodArgumentConversionNotSupportedException) {
			return ((MethodArgumentConversionNotSupportedException) exc).getParameter();
		}

		throw new RuntimeException("Unsupported exception for exception handler 'handleMismatchingQueryParamType'. "
				+ "Expected one of: " + MethodArgumentTypeMismatchException.class.getName() + ","
				+ MethodArgumentConversionNotSupportedException.class.getName() + "but was: "
				+ exc.getClass().getName(), exc);
	}

	private static String inferQueryParameterName(MethodParameter methodParam, TypeMismatchException exc) {
		String queryParamName = null;

		if (exc instanceof MethodArgumentTypeMismatchException) {
			queryParamName = ((MethodArgumentTypeMismatchException) exc).getName();
		}
		else if (exc instanceof MethodArgumentConversionNotSupportedException) {
			queryParamName = ((MethodArgumentConversionNotSupportedException) exc).getName();
		}

		if (queryParamName == null && methodParam.hasParameterAnnotation(RequestParam.class)) {
			queryParamName = methodParam.getParameterAnnotation(RequestParam.class).name();
		}

		if (queryParamName == null) {
			queryParamName = methodParam.getParameterName();
		}

		return queryParamName;
	}

	/**
	 * Prefixes the message, so a conversion message "unknown unit" is returned with 400 as
	 * "Invalid request. unknown unit".
	 */
	@ExceptionHandler(ModelConversionException.class)
	public ResponseEntity<String> handleFailedModelConversion(ModelConversionException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>("Invalid request. " + exc.getMessage(), headers, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(MethodArgumentNotValidException.class)
	public ResponseEntity<String> handleMethodArgumentNotValid(MethodArgumentNotValidException exc) {
		BindingResult bindingResult = exc.getBindingResult();
		MethodParameter methodParam = exc.getParameter();
		ParameterKind methodParamKind = ParameterKind.inferFrom(methodParam);

		switch (methodParamKind) {
		case RequestBody:
			return this.handleInvalidRequestBody(new InvalidRequestBodyException(
					(AbstractModelObject) bindingResult.getTarget(), bindingResult.getAllErrors(), exc));
		default:
			// default to HTTP bad request
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.TEXT_PLAIN);
			return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.BAD_REQUEST);
		}
	}

	@ExceptionHandler(KnowledgeBaseNotAvailableException.class)
	public ResponseEntity<String> handleKnowledgeBaseNotAvailableException(KnowledgeBaseNotAvailableException exc) {
		log.warn(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.NOT_FOUND);
	}

	/**
	 * Wraps the servlet request to reuse Spring's parsing of the Accept header into media types.
	 */
	private boolean acceptsProblemJson(HttpServletRequest request) {
		return new ServletServerHttpRequest(request)
				.getHeaders()
				.getAccept()
				.stream()
				.anyMatch(PROBLEM_JSON_MIME::equals);
	}

	/**
	 * The status is always 400. Problem-JSON clients receive the whole ProblemDetails object.
	 * Others receive a single string: the obsolete message if present, else the detail, else the
	 * title. With no obsolete message and a detail "Archive is empty", the text body is "Archive
	 * is empty".
	 */
	private <T extends Exception> ResponseEntity<Object> jsonProblemOrText(HttpServletRequest request, T ex, Function<T, ProblemDetails> detailsProducer) {
		log.warn(ex.getMessage(), ex);

		final ProblemDetails details = detailsProducer.apply(ex);
		final MediaType responseMediaType;
		final Object message;
		if (acceptsProblemJson(request)) {
			responseMediaType = MediaType.APPLICATION_PROBLEM_JSON;
			message = details;
		} else {
			responseMediaType = MediaType.TEXT_PLAIN;
			message = details.getObsoleteMessage()
					.or(details::getDetail)
					.orElse(details.getTitle());
		}

		return ResponseEntity.badRequest()
				.contentType(responseMediaType)
				.body(message);
	}

	/**
	 * Spring prefers the closest matching handler, so this runs only for subtypes with no handler
	 * of their own. It logs just the subtype's name, with no stack trace, and replies 400 as
	 * "Invalid knowledge base with ID <id>. <message>".
	 */
	@ExceptionHandler(IncompatibleKnowledgeBaseException.class)
	public ResponseEntity<Object> handleIncompatibleKnowledgeBaseException(IncompatibleKnowledgeBaseException ex, HttpServletRequest request) {
		log.warn("An exception of a sub-type of IncompatibleKnowledgeBaseException was thrown " +
				"without a corresponding @ExceptionHandler for {}", ex.getClass().getSimpleName());

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<>(String.format("Invalid knowledge base with ID %s. %s", ex.getId(), ex.getMessage()),
				headers, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(UnsupportedKnowledgeBaseCompilerVersionException.class)
	public ResponseEntity<Object> handleUnsupportedKnowledgeBaseCompilerVersionException(UnsupportedKnowledgeBaseCompilerVersionException ex, HttpServletRequest request) {
		// The method reference resolves to the create overload matching this exception type, and
		// the same pattern repeats in the handlers below.
		return jsonProblemOrText(request, ex, getDetailsFactory()::create);
	}

	@ExceptionHandler(KnowledgeBaseAlreadyDeployedException.class)
	public ResponseEntity<Object> handleKnowledgeBaseAlreadyDeployedException(KnowledgeBaseAlreadyDeployedException ex, HttpServletRequest request) {
		return jsonProblemOrText(request, ex, getDetailsFactory()::create);
	}


	/**
	 * Three overloads share this name and differ only in the exception type that Spring routes to
	 * them.
	 */
	@ExceptionHandler(MissingManifestException.class)
	public ResponseEntity<Object> handleInvalidKnowledgeBase(MissingManifestException ex, HttpServletRequest request) {
		return jsonProblemOrText(request, ex, getDetailsFactory()::create);
	}

	@ExceptionHandler(InvalidArchiveException.class)
	public ResponseEntity<Object> handleInvalidKnowledgeBase(InvalidArchiveException ex, HttpServletRequest request) {
		return jsonProblemOrText(request, ex, getDetailsFactory()::create);
	}

	@ExceptionHandler(KnowledgeBaseDecodeException.class)
	public ResponseEntity<Object> handleInvalidKnowledgeBase(KnowledgeBaseDecodeException ex, HttpServletRequest request) {
		return jsonProblemOrText(request, ex, getDetailsFactory()::create);
	}

	@ExceptionHandler(KbSingleModeValidationException.class)
	public ResponseEntity<Object> handleInvalidCedentException(KbSingleModeValidationException ex, HttpServletRequest request) {
		return jsonProblemOrText(request, ex, getDetailsFactory()::create);
	}

	@ExceptionHandler(RequestValidationException.class)
	public ResponseEntity<Object> handleInvalidRequest(RequestValidationException ex, HttpServletRequest request) {
		return jsonProblemOrText(request, ex, getDetailsFactory()::create);
	}

	/**
	 * Fallback for any RuntimeException without a more specific handler, and the target of the
	 * catch blocks above. It logs at error and returns the raw message with 500.
	 */
	@ExceptionHandler(RuntimeException.class)
	public ResponseEntity<String> handleRuntimeError(RuntimeException exc) {
		log.error(exc.getMessage(), exc);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);

		return new ResponseEntity<String>(exc.getMessage(), headers, HttpStatus.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Classifies a controller parameter by its Spring binding annotation so that handlers can
	 * choose between query, path and body reporting.
	 */
	private enum ParameterKind {
		PathVariable(PathVariable.class),
		RequestParam(RequestParam.class),
		RequestBody(RequestBody.class),
		Unknown(null);

		private final Class<? extends Annotation> identifyingAnnotation;

		private ParameterKind(Class<? extends Annotation> identifyingAnnotation) {
			this.identifyingAnnotation = identifyingAnnotation;
		}

		public static ParameterKind inferFrom(MethodParameter methodParameter) {
			// Checks kinds in declaration order, so a parameter carrying several of these
			// annotations takes the first listed. Unknown has no annotation, is skipped here and
			// is returned when nothing matches.
			for (ParameterKind value : ParameterKind.values()) {
				if (value.identifyingAnnotation != null && methodParameter.hasParameterAnnotation(value.identifyingAnnotation)) {
					return value;
				}
			}

			return ParameterKind.Unknown;
		}
	}
}
