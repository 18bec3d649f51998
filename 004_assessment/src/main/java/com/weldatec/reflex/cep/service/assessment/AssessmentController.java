/*
 * Exposes the HTTP endpoints that a questionnaire frontend uses to load, assess, store, observe
 * and hand over risk assessments kept in RiskAssessmentRepository. Every endpoint first
 * authenticates a token taken from the Authorization header or cookie, then loads the stored
 * assessment by id, and only then authorizes against subjects read from that stored copy's
 * meta.cep permissions: any permitted subject may read, while only the active role's subject may
 * write. performAssessment and sync merge the client's data onto the stored copy and save the
 * unfiltered result; performAssessment first runs it through RasAssessmentService. Responses and
 * pushed events are copies passed through riskAssessmentFilter, and observe streams later updates
 * from RiskAssessmentUpdates as server-sent events.
 */
package com.weldatec.reflex.cep.service.assessment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;
import com.weldatec.reflex.cep.filter.ContentFilter;
import com.weldatec.reflex.cep.filter.ContentFilterUtil;
import com.weldatec.reflex.cep.model.assessment.Question;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.model.util.RiskAssessmentUtil;
import com.weldatec.reflex.cep.security.Claims;
import com.weldatec.reflex.cep.security.SecurityService;
import com.weldatec.reflex.cep.security.TokenExtractionUtil;
import com.weldatec.reflex.cep.service.assessment.model.QuestionnaireTransformUtil;
import com.weldatec.reflex.cep.storage.repository.ListenableUpdates;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentEntry;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentUpdates;
import com.weldatec.reflex.cep.util.mvc.errors.ErrorModel;
import com.weldatec.reflex.cep.util.ras.AssessmentStatusException;
import com.weldatec.reflex.cep.util.ras.KnowledgeBaseNotFoundException;
import com.weldatec.reflex.cep.util.ras.RasAssessmentService;
import com.weldatec.reflex.cep.util.statusexception.UnexpectedClientErrorStatusException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestOperations;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * REST Controller that provides access to the assessment service. Is used by
 * the questionnaire frontend to access the assessment service through CEP as
 * well as storing states.
 *
 */
@Api(value = "CEP facade service for the questionnaire frontend.", tags = {"Authorized", "Internal"})
@RestController("assessment")
@RequestMapping("/assessment")
public class AssessmentController {
    private static final Logger LOG = LoggerFactory.getLogger(AssessmentController.class);
    // Used both as the request header name and as the cookie name from which the token is read;
    // headerOrCookie prefers the header when both yield a token.
    public final static String AUTH_TOKEN_HEADER_NAME = "Authorization";
    // Applied through ContentFilterUtil.filter to every assessment returned or pushed to the
    // client; saves always take the unfiltered value, so the repository keeps the full model.
    private final ContentFilter riskAssessmentFilter;
    private final SecurityService securityService;
    // Given to ContentFilterUtil.filter together with riskAssessmentFilter to produce each
    // filtered copy.
    private final ObjectMapper assessmentObjectMapper;
    private final RasAssessmentService assessmentService;
    private final RiskAssessmentRepository riskAssessmentRepository;
    private final RiskAssessmentUpdates riskAssessmentUpdates;
    // Passed to the RiskAssessmentUtil merge and answer-modification steps in performAssessment
    // and sync to tag the changes this controller records.
    private final String modificationSource;
    // Passed to every authorize call, read and write alike; only the subject predicate differs
    // between the two.
    private final List<String> requiredScopes;
    // This is Guava's Optional, unlike the java.util.Optional returned by loadAssessmentData. It
    // is passed to the merge of client answers and to isQuestionnaireCompleted, where its mere
    // presence makes a questionnaire complete once no editable question is unanswered or invalid.
    private final Optional<String> userAssignee;
    // Handed to the SseEmitter constructor, which takes milliseconds; when it elapses the
    // emitter's timeout callback unregisters the update listener.
    private final Long observerSseTimeout;
    private final RestOperations restOperations;
    // When absent, setRequestAssistance sends no notification but still answers 204.
    private final Optional<String> requestAssistanceNotificationUrl;

    public AssessmentController(ContentFilter riskAssessmentFilter,
            SecurityService securityService,
            ObjectMapper assessmentObjectMapper,
            RasAssessmentService assessmentService,
            RiskAssessmentRepository riskAssessmentRepository,
            RiskAssessmentUpdates riskAssessmentUpdates,
            String modificationSource,
            List<String> requiredScopes,
            Optional<String> userAssignee,
            Long observerSseTimeout,
            RestOperations restOperations, Optional<String> requestAssistanceNotificationUrl) {
        this.riskAssessmentFilter = riskAssessmentFilter;
        this.assessmentObjectMapper = assessmentObjectMapper;
        this.assessmentService = assessmentService;
        this.riskAssessmentRepository = riskAssessmentRepository;
        this.riskAssessmentUpdates = riskAssessmentUpdates;
        this.modificationSource = modificationSource;
        this.securityService = securityService;
        this.requiredScopes = requiredScopes;
        this.userAssignee = userAssignee;
        this.observerSseTimeout = observerSseTimeout;
        this.restOperations = restOperations;
        this.requestAssistanceNotificationUrl = requestAssistanceNotificationUrl;
    }

    /**
     * Returns the data that is needed to set up the assessment on the
     * questionnaire UI (i.e. the assessment data in its initial structure).
     * This is also the data that is needed to assess the questionnaire.
     *
     * @param assessmentId The assessment id to load the assessment data from
     *
     * @return The questionnaire UI data that is needed to initially set up the
     * questionnaire with all the UI information included and clientified.
     *
     * @throws UnexpectedClientErrorStatusException if an error occurred while
     * accessing RMW to load or store the data.
     *
     * @throws AssessmentStatusException if there is an error as the assessment
     * instance, service is returning errors.
     *
     * @throws KnowledgeBaseNotFoundException if there is a problem with the
     * knowledge base.
     */
    @ApiOperation(
            value = "Loads and assesses the risk assessment questionnaire."
    )
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "The assessment data as seen by the user."),
        @ApiResponse(code = 404, message = "No assessment for the given assessmentId."),
        @ApiResponse(code = 502, message = "RMW returned an non OK status.")
    })
    @RequestMapping(method = RequestMethod.GET, value = "/{assessmentId}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<RiskAssessment> getInitialData(
            @ApiParam(hidden = true) @RequestHeader(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenHeader,
            @CookieValue(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenCookie,
            @ApiParam(value = "The assessment id to load the assessment data from", required = true)
            @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "The language that should be used to assess the questionnaire (overrides the language from the provided data block).")
            @RequestParam(value = "lang", required = false) String lang)
            throws UnexpectedClientErrorStatusException, AssessmentStatusException, KnowledgeBaseNotFoundException {

        // Authentication runs before any storage access, but authorization has to wait until the
        // assessment is loaded because the allowed subjects come from its stored
        // meta.cep.permissions.
        Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie));
        try {
            // The lang argument is null here, so the stored language is kept and any language
            // change is handled by the translate branch below.
            java.util.Optional<RiskAssessment> storedAssessmentOption = loadAssessmentData(assessmentId, null);
            if (storedAssessmentOption.isPresent()) {
                var storedAssessment = storedAssessmentOption.get();
                // Reading only needs the caller's subject to be one of the permission values, not
                // the one of the active role.
                securityService.authorize(claims, requiredScopes, extractReadSubject(storedAssessment));
                boolean hasBeenTranslated = false;
                //translate only if lang is different from the existing assessment language, otherwise just assess
                RiskAssessment assessedData;
                // Example: stored language "de" with lang "DE" only assesses, while lang "en"
                // translates; a null lang or a stored assessment without a language also just
                // assesses.
                if (lang != null && storedAssessment.language != null && !lang.equalsIgnoreCase(storedAssessment.language)) {
                    assessedData = assessmentService.translate(storedAssessment, lang);
                    hasBeenTranslated = true;
                } else {
                    assessedData = assessmentService.assess(storedAssessment);
                }
                // The result is persisted only when no questionnaire was stored yet or after a
                // translation; a plain re-assessment of an existing questionnaire is returned
                // without saving.
                if (storedAssessment.questionnaire == null || hasBeenTranslated) {
                    riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(assessedData, assessmentId));
                }
                // Filtering happens after the save so the repository keeps the unfiltered result.
                RiskAssessment filteredAssessment = ContentFilterUtil.filter(assessmentObjectMapper, assessedData, RiskAssessment.class, riskAssessmentFilter);
                return new ResponseEntity<>(filteredAssessment, HttpStatus.OK);
            } else {
                LOG.info("getInitialData: Assessment with id {} not found.", assessmentId);
                return new ResponseEntity<>(HttpStatus.NOT_FOUND);
            }
        } catch (UnexpectedClientErrorStatusException | AssessmentStatusException | KnowledgeBaseNotFoundException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
    }

    // Adds an explicit UTF-8 charset to the text/event-stream type that observe produces.
    private static final String EVENT_STREAM_MEDIA_TYPE = MediaType.TEXT_EVENT_STREAM_VALUE + ";charset=UTF-8";

    @ApiOperation(value = "Observes an assessment. Provides an SSE Endpoint that publishes all state updates for a given risk assessment.", response = RiskAssessment.class)
    @RequestMapping(method = RequestMethod.GET, value = "/{assessmentId}/observe", produces = {EVENT_STREAM_MEDIA_TYPE, MediaType.APPLICATION_JSON_VALUE})
    public SseEmitter observe(
            @ApiParam(hidden = true) @RequestHeader(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenHeader,
            @CookieValue(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenCookie,
            @RequestParam(value = "access_token", required = false) String authTokenQueryParam,
            @ApiParam(value = "The assessment id.", required = true) @PathVariable("assessmentId") String assessmentId
    ) {
        // Unlike the other endpoints, the token may also come from an access_token query
        // parameter, which is tried only when neither header nor cookie yields one.
        final Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie)
                .or(Optional.fromNullable(authTokenQueryParam)));
        var storedAssessmentOption = loadAssessmentData(assessmentId, null);
        if (!storedAssessmentOption.isPresent()) {
            // Thrown rather than returned because the method returns an SseEmitter; the
            // exception's @ResponseStatus turns it into a 404.
            throw new ObservableAssessmentNotFoundException();
        }
        RiskAssessment storedAssessment = storedAssessmentOption.get();
        // Read access only, so an observer need not hold the active role.
        securityService.authorize(claims, requiredScopes, extractReadSubject(storedAssessment));
        RiskAssessment filteredAssessment = ContentFilterUtil.filter(assessmentObjectMapper, storedAssessment, RiskAssessment.class, riskAssessmentFilter);
        // The first event carries the current filtered state, so the subscriber starts from a
        // snapshot before any update arrives.
        final SseEmitter sseEmitter = new SseEmitter(this.observerSseTimeout);
        try {
            sseEmitter.send(SseEmitter.event()
                    .name("assessment")
                    .comment("current state")
                    .data(filteredAssessment, MediaType.APPLICATION_JSON));
        } catch (IOException e) {
            // A failed initial send is only logged; the listener is still registered and the
            // emitter returned.
            LOG.warn("Could not push current state as ");
        }
        // The listener is keyed by assessmentId; each value handed to onUpdate is filtered again
        // and pushed under the same event name "assessment", without the "current state" comment
        // of the first event.
        ListenableUpdates.EntityListener.Registration registration = riskAssessmentUpdates.registerListener(assessmentId,
                new ListenableUpdates.EntityListener<RiskAssessment>() {
                    @Override
                    public void onUpdate(RiskAssessment newValue) {
                        try {
                            RiskAssessment filteredAssessment = ContentFilterUtil.filter(assessmentObjectMapper, newValue, RiskAssessment.class, riskAssessmentFilter);
                            sseEmitter.send(SseEmitter.event()
                                    .name("assessment")
                                    .data(filteredAssessment, MediaType.APPLICATION_JSON));
                        } catch (IOException e) {
                            // A failed push is only logged and the stream stays open, so one bad
                            // send does not end the subscription.
                            LOG.warn("could not send RiskAssessment update: " + e.getMessage(), e);
                        }
                    }

                    // Completing the emitter ends the stream and also fires the completion
                    // callback registered below, which unregisters this listener.
                    public void onRemoved() {
                        sseEmitter.complete();
                    }
                });
        // The registration is released on both timeout and normal completion; otherwise the
        // listener would keep pushing to a closed emitter.
        Runnable onSseTerminates = registration::unregister;
        sseEmitter.onTimeout(onSseTerminates);
        sseEmitter.onCompletion(onSseTerminates);
        return sseEmitter;
    }


    @ApiOperation(value = "Marks an assessment as available through the AWB.", response = RiskAssessment.class)
    @RequestMapping(method = RequestMethod.POST, value = "/{assessmentId}/requestAssistance", consumes = {MediaType.APPLICATION_JSON_VALUE, MediaType.ALL_VALUE})
    public ResponseEntity<Void> setRequestAssistance(
            @ApiParam(hidden = true) @RequestHeader(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenHeader,
            @CookieValue(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenCookie,
            @ApiParam(value = "The assessment id.", required = true) @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "context", required = false) @RequestBody(required = false) JsonNode context
    ) {
        final Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie));
        java.util.Optional<RiskAssessment> storedAssessmentOption = loadAssessmentData(assessmentId, null);
        if (storedAssessmentOption.isEmpty()) {
            throw new ObservableAssessmentNotFoundException();
        }
        if (storedAssessmentOption.isPresent()) {
            RiskAssessment storedAssessment = storedAssessmentOption.get();
            // Write access: only the subject mapped to the stored activeRole may request
            // assistance.
            securityService.authorize(claims, requiredScopes, extractWriteSubject(storedAssessment));
            if(requestAssistanceNotificationUrl.isPresent()) {
                // The notification body holds assessmentId and, when the request had a body, that
                // body under "context", e.g. {"assessmentId": "42", "context": {...}}.
                Map<String, Object> notificationContext = new HashMap<String, Object>();
                if(context != null) {
                    notificationContext.put("context", context);
                }
                notificationContext.put("assessmentId", assessmentId);
                HttpEntity<Map<String, Object>> notificationRequest = new HttpEntity<>(notificationContext);
                ResponseEntity<Void> result = restOperations.exchange(requestAssistanceNotificationUrl.get(), HttpMethod.POST, notificationRequest, Void.class);
                // A non-2xx status returned by the exchange is only logged; the client still
                // receives 204.
                if (!result.getStatusCode().is2xxSuccessful()) {
                    LOG.warn("Could not notify AWB about requestAssistance for assessmentId {}. Service responded with {}", assessmentId, result.getStatusCode());
                }
            }
            // Answers 204 whether or not a notification URL was configured.
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    @ApiOperation(value = "Transfers the write authority for an assessment to the next participant.", response = RiskAssessment.class)
    @RequestMapping(method = RequestMethod.POST, value = "/{assessmentId}/transferWriteAuthority", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<RiskAssessment> transferWriteAuthority(
            @ApiParam(hidden = true) @RequestHeader(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenHeader,
            @CookieValue(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenCookie,
            @ApiParam(value = "The assessment id.", required = true) @PathVariable("assessmentId") String assessmentId
    ) {
        final Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie));
        java.util.Optional<RiskAssessment> storedAssessmentOption = loadAssessmentData(assessmentId, null);
        if (storedAssessmentOption.isEmpty()) {
            throw new ObservableAssessmentNotFoundException();
        }
        if (storedAssessmentOption.isPresent()) {
            RiskAssessment storedAssessment = storedAssessmentOption.get();
            // Only the subject of the current active role may hand write authority to another
            // role.
            securityService.authorize(claims, requiredScopes, extractWriteSubject(storedAssessment));
            // Picks the first permission key, in the map's iteration order, that differs from the
            // current activeRole. Example: permissions {"owner": "u1", "reviewer": "u2"} with
            // activeRole "owner" yields "reviewer"; with only "owner" present nothing is found.
            Optional<String> nextActiveRole = Iterators.tryFind(storedAssessment.meta.cep.permissions.keySet().iterator(), Predicates.not(Predicates.equalTo(storedAssessment.meta.cep.activeRole)));
            if (!nextActiveRole.isPresent()) {
                // Answered with 400 through the exception's @ResponseStatus.
                throw new NoAlternativeRoleException("Could not transfer ownership because there is no other role.");
            }
            // Builds the new assessment from the innermost cep meta outwards through
            // withActiveRole, withCepMeta and withMeta, replacing only activeRole.
            var riskAssessmentWithNewActiveRole = storedAssessment.withMeta(
                    storedAssessment.meta.withCepMeta(
                            storedAssessment.meta.cep.withActiveRole(nextActiveRole.get())));
            // The unfiltered result is stored and the response passes through
            // riskAssessmentFilter, like the other endpoints.
            riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(riskAssessmentWithNewActiveRole, assessmentId));
            RiskAssessment filteredAssessment = ContentFilterUtil.filter(assessmentObjectMapper, riskAssessmentWithNewActiveRole, RiskAssessment.class, riskAssessmentFilter);
            return new ResponseEntity<>(filteredAssessment, HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Performs the assessment.
     *
     * @param assessmentId The assessment id to load the assessment data from.
     * @param assessmentData The questionnaire UI data as provided by the
     * last @see{#getInitialData} call (automatic model binding).
     *
     * @return The assessed data from the assessment service.
     *
     * @throws UnexpectedClientErrorStatusException if an error occurred while
     * accessing RMW to load or store the data.
     *
     * @throws AssessmentStatusException if there is an error as the assessment
     * instance, service is returning errors.
     *
     * @throws KnowledgeBaseNotFoundException if there is a problem with the
     * knowledge base.
     *
     */
    @ApiOperation(
            value = "Performs an assessment based on the given data."
    )
    @ApiResponses(value = {
        @ApiResponse(code = 201, message = "if the assessment is completed"),
        @ApiResponse(code = 200, message = "if the assessment is not completed"),
        @ApiResponse(code = 404, message = "No assessment for the given assessmentId."),
        @ApiResponse(code = 400, message = "The request was invalid",
                response = ErrorModel.class
        ),
        @ApiResponse(code = 502, message = "RMW returned an non OK status.")
    })
    @RequestMapping(method = RequestMethod.POST, value = "/{assessmentId}", consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<RiskAssessment> performAssessment(
            @ApiParam(hidden = true) @RequestHeader(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenHeader,
            @CookieValue(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenCookie,
            @ApiParam(value = "The assessment id.", required = true) @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "the language that should be used (overrides the language from the provided data block).", required = false) @RequestParam(value = "lang", required = false) String lang,
            @ApiParam(value = "The data to be assessed.", required = true) @RequestBody RiskAssessment assessmentData)
            throws UnexpectedClientErrorStatusException, AssessmentStatusException, KnowledgeBaseNotFoundException {

        Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie));
        try {
            java.util.Optional<RiskAssessment> assessmentDataFromStorageOption = loadAssessmentData(assessmentId, null);

            if (assessmentDataFromStorageOption.isPresent()) {
                RiskAssessment assessmentDataFromStorage = assessmentDataFromStorageOption.get();
                // Write access: only the subject mapped to the stored activeRole passes.
                securityService.authorize(claims, requiredScopes, extractWriteSubject(assessmentDataFromStorage));
                // The client body is merged onto the stored copy rather than saved as it arrives,
                // with userAssignee and modificationSource passed in, so the stored copy stays the
                // base of the result.
                RiskAssessment assessmentDataEnrichedWithClientAnswers = RiskAssessmentUtil.updatedWithUserChanges(assessmentDataFromStorage, assessmentData, userAssignee, modificationSource);
                // Comparing the merged data with the stored copy records modifications for the
                // changed answers, stamped with the current time.
                RiskAssessment clientDataWithAnswerModifications = RiskAssessmentUtil.createAnswerModificationsForModifiedAnswers(assessmentDataEnrichedWithClientAnswers, assessmentDataFromStorage, modificationSource, DateTime.now());
                RiskAssessment assessmentResult;
                // Unlike getInitialData, any non-null lang triggers translate, even one equal to
                // the assessment's current language.
                if (lang != null) {
                    assessmentResult = assessmentService.translate(clientDataWithAnswerModifications, lang);
                } else {
                    assessmentResult = assessmentService.assess(clientDataWithAnswerModifications);
                }
                // Saved unfiltered before filtering, so the repository keeps the full result.
                riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(assessmentResult, assessmentId));
                RiskAssessment filteredAssessment = ContentFilterUtil.filter(assessmentObjectMapper, assessmentResult, RiskAssessment.class, riskAssessmentFilter);
                HttpStatus status;
                // 201 signals a completed questionnaire and 200 one still in progress, judged with
                // the same userAssignee used for the merge.
                if (isQuestionnaireCompleted(assessmentResult, userAssignee)) {
                    status = HttpStatus.CREATED;
                } else {
                    status = HttpStatus.OK;
                }
                return new ResponseEntity<>(filteredAssessment, status);
            } else {
                LOG.info("performAssessment: Assessment with id {} not found", assessmentId);
                return new ResponseEntity<>(HttpStatus.NOT_FOUND);
            }
        } catch (UnexpectedClientErrorStatusException | AssessmentStatusException | KnowledgeBaseNotFoundException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Goes through all questions of the assessment. A questionnaire is not
     * completed while auto submit is set or while a question that is
     * {@link RiskAssessmentUtil#questionIsEditable(Optional, String) editable}
     * for the assignee has an answer that is not okay to submit, or is new and
     * unanswered. Skipped questions (<code>Answer.state == 'absent'</code>)
     * count as okay to submit.
     */
    static boolean isQuestionnaireCompleted(RiskAssessment assessmentResult, Optional<String> optionalAssignee) {
        // Auto submit overrides everything else: with meta.cep.autoSubmit true the result is false
        // even if every answer is valid.
        boolean isAutoSubmit = assessmentResult.meta != null
                && assessmentResult.meta.cep != null
                && Boolean.TRUE.equals(assessmentResult.meta.cep.autoSubmit);
        if (isAutoSubmit) {
            return false;
        }
        // The assessment service's own completion flag; null counts as false.
        boolean rasIsHappy = Boolean.TRUE.equals(assessmentResult.completed);
        // A missing questionnaire or question list yields no questions, so nothing can block
        // completion.
        Iterator<Question> rootQuestionsTemp = assessmentResult.questionnaire != null && assessmentResult.questionnaire.questions != null
                ? assessmentResult.questionnaire.questions.iterator() : Collections.emptyIterator();
        // Each root question is expanded by traverseQuestionTree and the trees are concatenated,
        // so nested questions are checked too; the search stops at the first offending question.
        boolean hasNewEditableUnansweredQuestionsOrInvalidEditableAnswers = Iterators
                .tryFind(Iterators.concat(Iterators.transform(rootQuestionsTemp, QuestionnaireTransformUtil::traverseQuestionTree)),
                        question -> {
                            boolean questionIsEditable = RiskAssessmentUtil.questionIsEditable(optionalAssignee, question.assignedTo);
                            // Invalid means editable with an answer state other than null, valid
                            // or absent.
                            boolean isAssignedQuestionWithInvalidAnswer = questionIsEditable && !AssessmentController.okayToSubmit(question.answerState);
                            // Absent passes okayToSubmit, so a new editable question without an
                            // answer needs this separate check; an absent question that is not new
                            // counts as skipped.
                            boolean isAssignedQuestionWithMissingAnswer = Question.AnswerState.absent.equals(question.answerState) && Boolean.TRUE.equals(question.isNew) && questionIsEditable;
                            return isAssignedQuestionWithInvalidAnswer || isAssignedQuestionWithMissingAnswer;
                        })
                .isPresent();
        // Worked cases: completed true with nothing offending gives true, while any offending
        // question gives false whatever completed says.
        if (rasIsHappy && !hasNewEditableUnansweredQuestionsOrInvalidEditableAnswers) {
            return true;
        }
        if (hasNewEditableUnansweredQuestionsOrInvalidEditableAnswers) { //there are editable questions which are new and unanswered or invalidly answered.
            return false;
        }
        // Reached only when completed is not true and no question offends; the result is then true
        // exactly when an assignee is configured.
        return optionalAssignee.isPresent();
    }

    private static boolean okayToSubmit(Question.AnswerState answerState) {
        // A question without an answer state counts as submittable.
        if (answerState == null) {
            return true;
        }
        // Any state other than valid or absent blocks submission when the question is editable.
        switch (answerState) {
            case valid:
            case absent: //skipped questions
                return true;
            default:
                return false;
        }
    }

    // Empty when the repository has no entry for the id; otherwise the stored entity is read back
    // as a RiskAssessment.
    private java.util.Optional<RiskAssessment> loadAssessmentData(String assessmentId, String lang) {
        var assessment = riskAssessmentRepository.findById(assessmentId)
                .map(input -> input.getEntity(RiskAssessment.class));
        // With a non-null lang only the language field of the loaded copy is replaced; no
        // translation happens here.
        if (lang != null) {
            return assessment.map(input -> input.withLanguage(lang));
        }
        return assessment;
    }

    /**
     * Stores the assessment.
     *
     * @param assessmentId The assessment id.
     * @param assessmentData The questionnaire UI data as provided by the
     * last @see{#getInitialData} call (automatic model binding).
     */
    @ApiOperation(
            value = "Stores an assessment without actually assessing it."
    )
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Sync was successful."),
        @ApiResponse(code = 404, message = "No assessment for the given assessmentId."),
        @ApiResponse(code = 400, message = "The request was invalid",
                response = ErrorModel.class)
    })
    @RequestMapping(method = RequestMethod.PUT, value = "/{assessmentId}", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Void> sync(
            @ApiParam(hidden = true) @RequestHeader(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenHeader,
            @CookieValue(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenCookie,
            @ApiParam(value = "Id of assessment to sync.", required = true) @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "The data to be assessed.", required = true) @RequestBody RiskAssessment assessmentData) {
        final Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie));
        var assessmentDataFromStorageOption = loadAssessmentData(assessmentId, null);
        if (assessmentDataFromStorageOption.isPresent()) {
            RiskAssessment assessmentDataFromStorage = assessmentDataFromStorageOption.get();
            // Write access is required, as in performAssessment.
            securityService.authorize(claims, requiredScopes, extractWriteSubject(assessmentDataFromStorage));
            // Same merge and modification steps as performAssessment, but the result is saved
            // without calling the assessment service, so completion and answer validation are not
            // recomputed here.
            RiskAssessment assessmentDataEnrichedWithClientAnswers = RiskAssessmentUtil.updatedWithUserChanges(assessmentDataFromStorage, assessmentData, userAssignee, modificationSource);
            RiskAssessment clientDataWithAnswerModifications = RiskAssessmentUtil.createAnswerModificationsForModifiedAnswers(assessmentDataEnrichedWithClientAnswers, assessmentDataFromStorage, modificationSource, DateTime.now());
            riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(clientDataWithAnswerModifications, assessmentId));
            // 204 with no body; unlike performAssessment, the client gets no filtered copy back.
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } else {
            LOG.info("sync: Assessment with id {} not found", assessmentId);
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    private static com.google.common.base.Optional<String> headerOrCookie(String authTokenHeader, String authTokenCookie) {
        // Guava's or keeps the header token when present and otherwise falls back to the cookie
        // token; how each is parsed belongs to TokenExtractionUtil.
        return TokenExtractionUtil.extractFromAuthenticationHeader(authTokenHeader)
                .or(TokenExtractionUtil.extractFromCookies(authTokenCookie));
    }

    private static Predicate<String> extractReadSubject(RiskAssessment riskAssessment) {
        // Read predicate: accepts any subject that appears as a value in permissions, e.g.
        // {"owner": "u1", "reviewer": "u2"} accepts both u1 and u2.
        if (riskAssessment.meta != null && riskAssessment.meta.cep != null && riskAssessment.meta.cep.permissions != null) {
            return Predicates.in(riskAssessment.meta.cep.permissions.values());
        } else {
            // Without meta, cep or permissions, no subject matches.
            return Predicates.alwaysFalse();
        }
    }

    private static Predicate<String> extractWriteSubject(RiskAssessment riskAssessment) {
        // Write predicate: accepts only the subject mapped to activeRole; with {"owner": "u1",
        // "reviewer": "u2"} and activeRole "owner" only u1 matches, and a missing meta, cep,
        // permissions or activeRole lets no subject match.
        if (riskAssessment.meta != null && riskAssessment.meta.cep != null && riskAssessment.meta.cep.permissions != null && riskAssessment.meta.cep.activeRole != null) {
            return Predicates.equalTo(riskAssessment.meta.cep.permissions.get(riskAssessment.meta.cep.activeRole));
        } else {
            return Predicates.alwaysFalse();
        }
    }

    // Thrown by observe, setRequestAssistance and transferWriteAuthority for an unknown id;
    // @ResponseStatus makes Spring answer 404.
    @ResponseStatus(HttpStatus.NOT_FOUND)
    private static class ObservableAssessmentNotFoundException extends RuntimeException {
    }

    // Thrown by transferWriteAuthority when no other role exists; @ResponseStatus makes Spring
    // answer 400.
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    private static class NoAlternativeRoleException extends RuntimeException {

        NoAlternativeRoleException(String message){
            super(message);
        }
    }
}
