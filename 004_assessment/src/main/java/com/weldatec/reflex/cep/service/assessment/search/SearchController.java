/*
 * Exposes a GET search endpoint that authenticates the caller from a header or cookie token and
 * then forwards the query to the knowledge-base assessment service. Without an assessment id it
 * authorizes on the required scopes alone and runs a plain search. With one, it loads the stored
 * risk assessment, authorizes against the subjects listed in its metadata, and reduces its
 * questionnaire to the context questions of the triggering question before searching. A missing
 * assessment yields 404, and client-error and search-status failures are logged and rethrown.
 */
package com.weldatec.reflex.cep.service.assessment.search;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.weldatec.reflex.cep.model.assessment.Question;
import com.weldatec.reflex.cep.model.assessment.Questionnaire;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.model.search.AssessmentFactorSearchResult;
import com.weldatec.reflex.cep.security.Claims;
import com.weldatec.reflex.cep.security.SecurityService;
import com.weldatec.reflex.cep.security.TokenExtractionUtil;
import com.weldatec.reflex.cep.service.assessment.model.QuestionnaireTransformUtil;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentEntry;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.util.ras.KnowledgeBaseNotFoundException;
import com.weldatec.reflex.cep.util.ras.RasAssessmentService;
import com.weldatec.reflex.cep.util.ras.SearchStatusException;
import com.weldatec.reflex.cep.util.statusexception.AuthenticationStatusException;
import com.weldatec.reflex.cep.util.statusexception.UnexpectedClientErrorStatusException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "CEP facade for the search service of RMW.", tags = { "Authorized", "Internal" })
@RestController("search")
@RequestMapping("/search")
public class SearchController {

    private static final Logger LOG = LoggerFactory.getLogger(SearchController.class);

    private final RasAssessmentService assessmentService;
    private final RiskAssessmentRepository riskAssessmentRepository;
    private final SecurityService securityService;
    // Scopes checked by every authorize call in both search paths, whether or not an assessment is
    // involved.
    private final List<String> requiredScopes;

    public SearchController(RasAssessmentService assessmentService, RiskAssessmentRepository riskAssessmentRepository, SecurityService securityService, List<String> requiredScopes) {
        this.assessmentService = assessmentService;
        this.riskAssessmentRepository = riskAssessmentRepository;
        this.securityService = securityService;
        this.requiredScopes = requiredScopes;
    }

    @ApiOperation("Performs a (context sensitive) search.")
	@ApiResponses(value = {
            @ApiResponse(code = 200, message = "Search result based on given search parameter"),
            @ApiResponse(code = 404, message = "When a context sensitive search cannot find a questionnaire"),
            @ApiResponse(code = 500, message = "RMW returned an non OK status.")
	})
    @RequestMapping(method = RequestMethod.GET, value = "/{kbId}/{kbVersion}/{questionId}", produces = "application/json")
    public ResponseEntity<AssessmentFactorSearchResult> search(
            @RequestHeader(value = "Authorization", required = false) @ApiParam(hidden = true) String authTokenHeader,
            @CookieValue(value = "Authorization", required = false) String authTokenCookie,
            @PathVariable("kbId") @ApiParam("Id of the knowledgebase to search in") String knowledgeBaseId,
            @PathVariable("kbVersion") @ApiParam("Version of the knowledgebase identified by 'kbId' to search in") String knowledgeBaseVersion,
            @PathVariable("questionId") @ApiParam("id of the question that triggers the search") String questionId,
            @RequestParam(value = "assessmentId", required = false) @ApiParam("id of the assessment to load from storage") String assessmentId,
            @RequestParam("language") @ApiParam("The language to search in") String language,
            @RequestParam("q") @ApiParam("The search query") String q)
                    throws UnexpectedClientErrorStatusException, SearchStatusException, AuthenticationStatusException, KnowledgeBaseNotFoundException, JsonProcessingException {

        // Authenticate
        Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie));

        // Authentication runs before this block, so its failures are not logged here; within the
        // block only the two listed exception types are logged before being rethrown.
        try {
            // A null or empty assessmentId both choose the context-free search, so a request with
            // "assessmentId=" behaves like one without the parameter.
            if (assessmentId == null || assessmentId.equals("")) {
                return search(knowledgeBaseId, knowledgeBaseVersion, claims, questionId, language, q);
            } else {
                return searchWithContext(knowledgeBaseId, knowledgeBaseVersion, assessmentId, claims, questionId, language, q);
            }
        }catch (UnexpectedClientErrorStatusException | SearchStatusException e) {
            LOG.error(e.getMessage(), e);
            // Rethrown unchanged so the declared exception still reaches Spring; this block only
            // adds the logged stack trace.
            throw e;
        }
    }

	// The header token wins; the cookie token is used only when the header yields absent. Guava's
	// or takes a value, so extractFromCookies is still called every time.
	private static Optional<String> headerOrCookie(String authTokenHeader, String authTokenCookie) {
		return TokenExtractionUtil.extractFromAuthenticationHeader(authTokenHeader)
		.or(TokenExtractionUtil.extractFromCookies(authTokenCookie));
	}

    // The assessment is looked up before authorization, so an unknown id returns 404 to any
    // authenticated caller, whatever its scopes or subject.
    private ResponseEntity<AssessmentFactorSearchResult> searchWithContext(String kbId, String kbVersion, String assessmentId, Claims claims, String searchId, String language, String q) throws UnexpectedClientErrorStatusException, SearchStatusException, JsonProcessingException {
        java.util.Optional<RiskAssessment> storedAssessmentOption = loadAssessmentData(assessmentId);
        if (!storedAssessmentOption.isPresent()) {
            LOG.info("Search: Assessment with id {} not found", assessmentId);
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        RiskAssessment storedAssessment = storedAssessmentOption.get();
        // The subject check comes from the stored assessment's permissions, so access depends on
        // both the scopes and the assessment's own metadata.
        securityService.authorize(claims, requiredScopes, extractSubject(storedAssessment));
        // The path's questionId acts as the searchId used to find the triggering question in the
        // stored questionnaire.
        Optional<Questionnaire> searchQuestionnaire = questionnaireForSearch(searchId, storedAssessment.questionnaire);
        // When no question matches or it lists no context questions, an absent questionnaire is
        // passed and the search runs without context.
        AssessmentFactorSearchResult searchResult = assessmentService.search(kbId, kbVersion, language, searchId, q, searchQuestionnaire);
        return new ResponseEntity<>(searchResult, HttpStatus.OK);
    }

    private ResponseEntity<AssessmentFactorSearchResult> search(String knowledgeBaseId, String knowledgeBaseVersion, Claims claims, String questionId, String language, String searchRequest) throws SearchStatusException, UnexpectedClientErrorStatusException, JsonProcessingException {
        // alwaysTrue removes the subject check, so only the required scopes decide access here.
        securityService.authorize(claims, requiredScopes, Predicates.alwaysTrue());
        // Uses the overload without a questionnaire, so no assessment data goes into this search.
        AssessmentFactorSearchResult searchResult = assessmentService.search(knowledgeBaseId, knowledgeBaseVersion, language, questionId, searchRequest);
        return new ResponseEntity<>(searchResult, HttpStatus.OK);
    }

    // Returns absent unless a question with this searchId exists and its searchContextQuestions is
    // non-null. Otherwise it pulls the referenced questions out of the stored questionnaire and
    // builds a new questionnaire from just those through minimizeInformationSet.
    private Optional<Questionnaire> questionnaireForSearch(String searchId, Questionnaire storedQuestionnaire) {
        Optional<Question> searchQuestion = findAssessmentFactorSearchQuestion(storedQuestionnaire, searchId);
        if (searchQuestion.isPresent() && searchQuestion.get().searchContextQuestions != null) {
            Iterator<Question> questions = QuestionnaireTransformUtil.extractQuestions(storedQuestionnaire, searchQuestion.get().searchContextQuestions);
            Questionnaire minimalQuestionnaire = QuestionnaireTransformUtil.minimizeInformationSet(questions);
            return Optional.of(minimalQuestionnaire);
        }
        return Optional.absent();
    }

    private Optional<Question> findAssessmentFactorSearchQuestion(Questionnaire questionnaire, final String searchId) {
        return QuestionnaireTransformUtil.extractQuestion(questionnaire, new Predicate<Question>() {
            @Override
            public boolean apply(Question question) {
                // Objects.equals tolerates questions whose searchId is null; such a question
                // simply does not match a non-null searchId.
                return Objects.equals(question.searchId, searchId);
            }
        });
    }

	private java.util.Optional<RiskAssessment> loadAssessmentData(String assessmentId) throws UnexpectedClientErrorStatusException {
		// The repository returns java.util.Optional, unlike the Guava Optional used elsewhere in
		// this class; an empty result stays empty through map, and a found entry is read as a
		// RiskAssessment.
		java.util.Optional<RiskAssessmentEntry> findById = riskAssessmentRepository.findById(assessmentId);
		return findById
			.map(input -> input.getEntity(RiskAssessment.class));
	}

	private static Predicate<String> extractSubject(RiskAssessment riskAssessment) {
		// If meta, cep or permissions is null at any step, the assessment imposes no subject
		// restriction and the scopes decide alone.
		if (riskAssessment.meta != null && riskAssessment.meta.cep != null && riskAssessment.meta.cep.permissions != null) {
			// Only the map's values are accepted subjects and its keys are ignored; for
			// permissions {a: "u1", b: "u2"} the predicate is true for "u1" and "u2" only.
			return  Predicates.in(riskAssessment.meta.cep.permissions.values());
		}
		return Predicates.alwaysTrue();
	}
}
