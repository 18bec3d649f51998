/*
 * Spring MVC interceptor that, for handlers marked with ContextMapping on the method or its class,
 * fills RequestContext before the handler runs and clears it once the request completes. preHandle
 * resets the context and reads the path through ResourcePath. When that path has the form
 * /knowledgebases/{id}/versions/{version}, preHandle resolves the knowledge base through
 * RestKnowledgeBaseService and stores it in the context. Resolution failures are rethrown as REST
 * exceptions, so the handler is not reached. afterCompletion resets the context again for the same
 * set of handlers.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.rest.model.KnowledgeBaseId;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseInfo;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseVersion;
import com.weldatec.reflex.ras.rest.service.knowledgebase.KnowledgeBaseNotFoundException;
import com.weldatec.reflex.ras.rest.service.knowledgebase.RestKnowledgeBaseService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/*
 * In dieser Klasse werden Sachen vorbereitet, die für mehrere Ressourcen wichtig sein können
 *
 * Prüft ob es sich um eine /knowledgebases/{}/versions/{} Ressource handelt und setzt dann
 * entsprechend die aufgelöste knowledgeBase in den {@link RequestContext}
 */
@Component
public class ResourceContextHandler extends HandlerInterceptorAdapter {

	private static final Logger log = LoggerFactory.getLogger(ResourceContextHandler.class);

	@Autowired
	private RestKnowledgeBaseService restKnowledgeBaseService;

	// dieser Interceptor setzt einen context für jeden Request auf Handler mit @ContextMapping
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {

		// Handlers of other types are logged and let through without touching the context;
		// isEnabledFor also rejects them, so afterCompletion leaves them alone too.
		if (!(handler instanceof HandlerMethod)) {
			log.warn("REST resource context handler interceptor could not be executed: Unexpected handler type. Expected: " + HandlerMethod.class + " but was: " + handler.getClass());
			return true;
		}

		if (!isEnabledFor(handler)) {
			return true;
		}

		// Clearing first means the handler sees no values set before this request, even when the
		// path holds no knowledge base.
		RequestContext.reset();

		ResourcePath resourcePath = ResourcePath.resourcePath(request);

		if (resourcePath.isKnowledgeBasePath()) {
			KnowledgeBaseInfo knowledgeBase = resolveKnowledgeBase(resourcePath.getKnowledgeBaseId(), resourcePath.getKnowledgeBaseVersion());
			RequestContext.setKnowledgeBase(knowledgeBase);
		}

		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {

		if (!isEnabledFor(handler)) {
			return;
		}

		// Spring calls this after the response whether or not the handler threw, because preHandle
		// returned true; so flags and the knowledge base set for this request do not outlive it.
		RequestContext.reset();
	}

	private boolean isEnabledFor(Object handler) {
		if (!(handler instanceof HandlerMethod)) {
			return false;
		}

		HandlerMethod handlerMethod = (HandlerMethod) handler;

		// The method annotation wins; only if it is absent is the controller class checked, so a
		// class-level ContextMapping enables every handler method of that controller.
		ContextMapping contextMapping = handlerMethod.getMethod().getAnnotation(ContextMapping.class);

		if (contextMapping == null) {
			contextMapping = handlerMethod.getBeanType().getAnnotation(ContextMapping.class);
		}

		if (contextMapping == null) {
			return false;
		}

		return true;
	}

	private KnowledgeBaseInfo resolveKnowledgeBase(String encodedKnowledgeBaseId, String encodedKnowledgeBaseVersion) {
		try {
			// Each of the three service failures becomes a client-facing exception that names the
			// rejected path variable or reports a missing resource.
			return restKnowledgeBaseService.resolveKnowledgeBase(
					new KnowledgeBaseId(encodedKnowledgeBaseId, true),
					new KnowledgeBaseVersion(encodedKnowledgeBaseVersion, true)
			);
		} catch (IllegalKnowledgeBaseIdException e) {
			throw new InvalidPathVariableException("knowledgeBaseId", e);
		} catch (IllegalKnowledgeBaseVersionException e) {
			throw new InvalidPathVariableException("knowledgeBaseVersion", e);
		} catch (KnowledgeBaseNotFoundException e) {
			throw new ResourceNotFoundException(e);
		}
	}

	/**
	 * Wraps the request path and matches it against the knowledge base pattern, exposing the two
	 * captured segments.
	 */
	public static final class ResourcePath {

		/*
		 * Der Pfad muss mit /knowledgebases/{knowledgeBaseId}/versions/{knowledgeBaseVersion} beginnen
		 */
		private static final Pattern knowledgeBaseResourcePathPattern = Pattern.compile("/knowledgebases/(?<knowledgeBaseId>[^/]+)/versions/(?<knowledgeBaseVersion>[^/]+)(?:/.*)?");

		public static ResourcePath resourcePath(HttpServletRequest request) {
			return new ResourcePath(request);
		}

		private final String path;

		private Matcher knowledgeBaseResourcePathMatcher;

		private ResourcePath(HttpServletRequest request) {

			// The path relative to the matched handler mapping, as stored by Spring, rather than
			// the full request URI.
			this.path = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
		}

		public boolean isKnowledgeBasePath() {

			if (knowledgeBaseResourcePathMatcher == null) {
				// The matcher is created on first use and kept, so the getters read groups from
				// it. matches() needs the whole path to fit and segments cannot contain a slash:
				// /knowledgebases/kb1/versions/3/riskassessments gives id kb1 and version 3, while
				// /knowledgebases/kb1 does not match.
				knowledgeBaseResourcePathMatcher = knowledgeBaseResourcePathPattern.matcher(path);
			}

			return knowledgeBaseResourcePathMatcher.matches();
		}

		public String getKnowledgeBaseId() {

			// Returns null for non-matching paths; the check also runs matches(), which group()
			// requires before it can return a captured value.
			if (!isKnowledgeBasePath()) {
				return null;
			}

			return knowledgeBaseResourcePathMatcher.group("knowledgeBaseId");
		}

		public String getKnowledgeBaseVersion() {

			if (!isKnowledgeBasePath()) {
				return null;
			}

			return knowledgeBaseResourcePathMatcher.group("knowledgeBaseVersion");
		}
	}

}
