/*
 * Exposes REST endpoints under /integration that create, copy, update, overwrite, read, extend and
 * delete stored risk assessments, and that hand out redirect information for the questionnaire.
 * Most write paths follow the same steps: load a RiskAssessment through getRiskAssessment, run it
 * through rasAssessmentService (productChange and/or assess), then save it with
 * RiskAssessmentEntry under an assessment id. Callback URLs are expanded from a template, taken
 * from the provided data or from the configured default, with an "assessmentId" variable.
 * createIntegrationInfo builds the forward URL, and it builds Set-Cookie values only when a signed
 * token was issued, which happens only when the subject was not supplied from outside.
 * Initialization, copy and put notify cockpitService with started, while delete notifies it with
 * submitted.
 */
package com.weldatec.reflex.cep.service.integration;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.weldatec.reflex.cep.model.assessment.ApplicationMeta;
import com.weldatec.reflex.cep.model.assessment.ProductData;
import com.weldatec.reflex.cep.model.assessment.ProvidedData;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.model.integration.AssessmentInitialization;
import com.weldatec.reflex.cep.model.integration.IntegrationInfo;
import com.weldatec.reflex.cep.model.integration.RiskAssessmentUpdate;
import com.weldatec.reflex.cep.security.SigningService;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentEntry;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.util.XAuthCookieBuilder;
import com.weldatec.reflex.cep.util.ras.AssessmentStatusException;
import com.weldatec.reflex.cep.util.ras.RasAssessmentService;
import com.weldatec.reflex.cep.util.statusexception.UnexpectedClientErrorStatusException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriTemplate;

/**
 * Stateless beyond the final configuration fields set in the constructor, so every request works
 * only on the repository entry named by its assessmentId.
 */
@RestController("integration")
@RequestMapping("/integration")
@Api(description = "Service for integrating customer portals, third party services, etc.", tags = "Integration")
public class IntegrationController {

    /**
     * Used only by initializeAssessment, which logs its two checked exceptions before rethrowing
     * them.
     */
    private static final Logger LOG = LoggerFactory.getLogger(IntegrationController.class);
    private final SigningService signingService;
    private final RiskAssessmentRepository riskAssessmentRepository;
    private final RasAssessmentService rasAssessmentService;

    /**
     * Cookie settings passed to XAuthCookieBuilder for each Set-Cookie value that
     * createIntegrationInfo builds.
     */
    private final String cookieDomain;
    private final List<String> cookiePaths;
    private final Boolean cookieSecure;
    /**
     * Scopes and lifetime handed to signingService.createToken whenever a generated subject needs
     * a token.
     */
    private final List<String> tokenScopes;
    private final int expirationTime;
    /**
     * Expanded with the variables assessmentId and language to build the direct URL in every
     * IntegrationInfo.
     */
    private final UriTemplate forwardUrlTemplate;
    /**
     * Fallback callback template, used when neither the old assessment nor the initialization
     * carries its own callback URL.
     */
    private final Optional<UriTemplate> defaultCallbackUrlTemplate;
    /**
     * Key in the cep permissions map whose subject gets the token, and the role stored as active
     * on new assessments.
     */
    private final String activeRole;
    private final CockpitService cockpitService;

    /**
     * Parses the forward and default callback templates once, here, so requests only expand them.
     */
    public IntegrationController(SigningService signingService,
            RiskAssessmentRepository riskAssessmentRepository,
            RasAssessmentService rasAssessmentService,
            String cookieDomain,
            List<String> cookiePaths,
            Boolean cookieSecure,
            List<String> tokenScopes,
            int expirationTime,
            String forwardUrl,
            String defaultCallbackUrl,
            String activeRole,
            CockpitService cockpitService) {

        this.cockpitService = cockpitService;
        // Only negative values throw IllegalArgumentException, so an expirationTime of 0 is
        // accepted.
        Preconditions
                .checkArgument(expirationTime >= 0, "expirationTime must be a positive number.");

        this.signingService = signingService;
        this.riskAssessmentRepository = riskAssessmentRepository;
        this.rasAssessmentService = rasAssessmentService;

        this.cookieDomain = cookieDomain;
        this.cookiePaths = cookiePaths;
        this.cookieSecure = cookieSecure;
        this.tokenScopes = tokenScopes;
        this.expirationTime = expirationTime;
        this.forwardUrlTemplate = new UriTemplate(forwardUrl);
        this.activeRole = activeRole;
        // A null or empty defaultCallbackUrl gives an empty Optional. Any other string, including
        // whitespace, becomes a template.
        if (!Strings.isNullOrEmpty(defaultCallbackUrl)) {
            this.defaultCallbackUrlTemplate = Optional.of(new UriTemplate(defaultCallbackUrl));
        } else {
            this.defaultCallbackUrlTemplate = Optional.empty();
        }

    }

    /**
     * Builds a new assessment from an existing one and saves it under a fresh UUID. The stored
     * original is read but never written by this method.
     */
    @ApiOperation(value =
            "Creates a copy of the assessment with the given assessmentId and "
                    + "the new product selection. Returns an IntegrationInfo that can be used to redirect the user to the "
                    + "questionnaire. The assessment is created for the same subject as the original assessment.")
    @ApiResponses({
            @ApiResponse(code = 201, message = "if the copied assessment is completed", response = IntegrationInfo.class),
            @ApiResponse(code = 200, message = "if the copied assessment is not completed", response = IntegrationInfo.class),
            @ApiResponse(code = 404, message = "No assessment for the given assessmentId"),
            @ApiResponse(code = 502, message = "RMW returned an non OK status.")
    })
    @RequestMapping(value = "/{assessmentId}/copy", method = RequestMethod.POST, produces =
            APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<IntegrationInfo> copy(
            @ApiParam(value =
                    "The id of the risk assessment that should be the base for this copy.", required = true)
            @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "The update applied to the given assessment.", required =
                    true) @RequestBody RiskAssessmentUpdate riskAssessmentUpdate)
            throws ProvidedSourceStatusException, UnexpectedClientErrorStatusException, AssessmentStatusException {

        // An unknown id returns 404 before any product change or assessment work.
        Optional<RiskAssessment> storedRiskAssessment = getRiskAssessment(assessmentId);
        if (!storedRiskAssessment.isPresent()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // A request without productSelection still goes through productChange, with an empty map.
        RiskAssessment updatedRiskAssessment = productChange(storedRiskAssessment.get(), Optional.ofNullable(riskAssessmentUpdate.productSelection));

        // Takes the raw template from the old provided data rather than its expanded URL, so it
        // can be expanded again for the new id.
        Optional<String> callbackUrlTemplateFromOldAssessment = extractCallbackUrlFrom(updatedRiskAssessment);
        // The new id is created before expansion so the callback URL points at the copy. For
        // example, the template "/cb/{assessmentId}" with id "abc" becomes "/cb/abc".
        String newAssessmentId = UUID.randomUUID().toString();
        String callbackUrl = newCallbackUrlFrom(callbackUrlTemplateFromOldAssessment, newAssessmentId);
        // Requires meta and meta.cep on the stored assessment. Only the callback URL is replaced,
        // and all other cep metadata carries over from the original.
        RiskAssessment updateRiskAssessmentWithNewCallbackUrl = updatedRiskAssessment.withMeta(
                updatedRiskAssessment.meta.withCepMeta(
                        updatedRiskAssessment.meta.cep.withCallbackUrl(callbackUrl)));

        // Assessment runs on the copy that already carries its new callback URL, and the result is
        // what gets stored.
        RiskAssessment reassessedCopiedRiskAssessment =
                this.rasAssessmentService.assess(updateRiskAssessmentWithNewCallbackUrl);

        // Completed copies answer 201 and incomplete ones answer 200. Both return an
        // IntegrationInfo.
        HttpStatus responseStatus =
                reassessedCopiedRiskAssessment.completed ? HttpStatus.CREATED : HttpStatus.OK;
        // The subject is inherited from the original's permissions under the active role. No new
        // subject is generated for a copy.
        String activeSubject = reassessedCopiedRiskAssessment.meta.cep.permissions.get(this.activeRole);

        Optional<String> securityToken;
        // Boolean.TRUE.equals treats a null providedSubject like false, so a token is issued
        // unless the flag is explicitly true.
        if (Boolean.TRUE.equals(reassessedCopiedRiskAssessment.meta.cep.providedSubject)) {
            securityToken = Optional.empty();
        } else {
            securityToken =
                    Optional.of(this.signingService.createToken(activeSubject, this.tokenScopes, this.expirationTime));
        }

        // Saved before the notification and the response, so the id in the returned
        // IntegrationInfo already resolves.
        this.riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(reassessedCopiedRiskAssessment, newAssessmentId));

        this.cockpitService.notifyEvent(CockpitService.NotifyType.started, newAssessmentId);

        return new ResponseEntity<>(createIntegrationInfo(newAssessmentId, securityToken,
                reassessedCopiedRiskAssessment.language), responseStatus);
    }

    /**
     * Treats a null provided list as empty and skips entries with no source or no callbackUrl. The
     * first match in list order wins: with entries [no source, source with "/cb/{assessmentId}"],
     * it returns the second template.
     */
    private Optional<String> extractCallbackUrlFrom(RiskAssessment updatedRiskAssessment) {
        return Optional.ofNullable(updatedRiskAssessment.provided).orElse(List.of())
                .stream()
                .filter(input -> input.source != null && input.source.callbackUrl != null)
                .map(input -> input.source.callbackUrl)
                .findFirst();
    }

    /**
     * Gives precedence to the old assessment's template, then the configured default, and
     * otherwise throws IllegalStateException. Either template is expanded with the new id as its
     * only variable.
     */
    private String newCallbackUrlFrom(Optional<String> callbackUrlTemplateFromOldAssessment, String newAssessmentId) {
        String callbackUrl;
        if (callbackUrlTemplateFromOldAssessment.isPresent()) {
            callbackUrl = new UriTemplate(callbackUrlTemplateFromOldAssessment.get())
                    .expand(Collections.singletonMap("assessmentId", newAssessmentId))
                    .toString();
        } else if (this.defaultCallbackUrlTemplate.isPresent()) {
            callbackUrl = this.defaultCallbackUrlTemplate.get()
                    .expand(Collections.singletonMap("assessmentId", newAssessmentId)).toString();
        } else {
            throw new IllegalStateException(
                    "Callback url not provided and no defaultCallbackUrl configured.");
        }
        return callbackUrl;
    }

    /**
     * Changes products and reassesses in place, saving under the same id. It returns 201 when
     * completed, 204 otherwise, and sends no cockpit notification.
     */
    @ApiOperation(value =
            "Changes the productSelection for a given assessmentId. This endpoint MUST NOT BE USED while the user is "
                    + "filling out the questionnaire.")
    @RequestMapping(value = "/{assessmentId}/update", method = RequestMethod.POST, produces =
            APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    @ApiResponses({
            @ApiResponse(code = 201, message = "if the assessment is completed", response = Void.class),
            @ApiResponse(code = 204, message = "if the assessment is not completed", response =
                    Void.class),
            @ApiResponse(code = 502, message = "RMW returned an non OK status.")
    })
    public ResponseEntity<Void> update(
            @ApiParam(value =
                    "The id of the risk assessment that should be updated.", required = true)
            @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "The update applied to the given assessment.", required =
                    true) @RequestBody RiskAssessmentUpdate riskAssessmentUpdate)
            throws AssessmentStatusException, UnexpectedClientErrorStatusException {
        // An unknown id returns 404 without calling rasAssessmentService.
        Optional<RiskAssessment> storedRiskAssessment = getRiskAssessment(assessmentId);
        if (storedRiskAssessment.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Product change comes before assessment, so the reassessment sees the new selection.
        RiskAssessment updatedRiskAssessment = productChange(storedRiskAssessment.get(), Optional.ofNullable(riskAssessmentUpdate.productSelection));

        RiskAssessment reassessedRiskAssessment = this.rasAssessmentService.assess(updatedRiskAssessment);

        this.riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(reassessedRiskAssessment, assessmentId));

        HttpStatus responseCode =
                reassessedRiskAssessment.completed ? HttpStatus.CREATED : HttpStatus.NO_CONTENT;
        return ResponseEntity.status(responseCode).build();
    }

    /**
     * Normalizes an absent selection to an immutable empty map, so
     * rasAssessmentService.productChange never receives null. Both copy and update route a
     * possibly null productSelection through here.
     */
    private RiskAssessment productChange(RiskAssessment riskAssessment, Optional<Map<String, ProductData>> newProductSelection)
            throws AssessmentStatusException {
        Map<String, ProductData> productSelection = newProductSelection.orElse(Map.of());
        return this.rasAssessmentService.productChange(riskAssessment, productSelection);
    }

    /**
     * Creates a new assessment from an AssessmentInitialization and stores it without calling
     * rasAssessmentService. It returns 201 with the IntegrationInfo for redirecting the user.
     */
    @ApiOperation(value = "Method to prepare an assessment to be launched in the questionnaire.")
    @ApiResponses(value = @ApiResponse(code = 201, message = "An IntegrationInfo consisting of " +
            "all relevant information to redirect a user to the questionnaire.", response = IntegrationInfo.class))
    @RequestMapping(method = RequestMethod.POST, produces = APPLICATION_JSON_VALUE,
            consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<IntegrationInfo> initializeAssessment(
            @ApiParam(value = "An AssessmentInitialization that contains all required information to prepare an assessment" +
                    " for later display in the questionnaire.", name = "initialization", required = true)
            @RequestBody AssessmentInitialization assessmentInitialization)
            throws ProvidedSourceStatusException, UnexpectedClientErrorStatusException {

        try {
            // The id is created first because the callback URL below embeds it.
            String assessmentId = UUID.randomUUID().toString();

            // Rejects a missing language, provided block or product list with
            // ProvidedSourceStatusException before anything is stored.
            checkForBaseRequirements(assessmentInitialization);

            String subject;
            Optional<String> securityToken;
            boolean providedSubject;

            // An external subject is stored as given and gets no token. Otherwise a random UUID
            // becomes the subject and a signed token is issued for it, and providedSubject records
            // which case applied for later copy and renewToken calls.
            if (assessmentInitialization.subject != null) {
                subject = assessmentInitialization.subject;
                securityToken = Optional.empty();
                providedSubject = true;
            } else {
                subject = UUID.randomUUID().toString();
                securityToken =
                        Optional.of(this.signingService.createToken(subject, this.tokenScopes, this.expirationTime));
                providedSubject = false;
            }

            String callbackUrl;
            // The provided block is non-null after the check, but its source may be null, so the
            // chain falls back to the configured default and then to IllegalStateException.
            if (assessmentInitialization.provided != null && assessmentInitialization.provided.source != null && assessmentInitialization.provided.source.callbackUrl != null) {
                callbackUrl = new UriTemplate(assessmentInitialization.provided.source.callbackUrl)
                        .expand(Collections.singletonMap("assessmentId", assessmentId))
                        .toString();
            } else if (this.defaultCallbackUrlTemplate.isPresent()) {
                callbackUrl = this.defaultCallbackUrlTemplate.get()
                        .expand(Collections.singletonMap("assessmentId", assessmentId)).toString();
            } else {
                throw new IllegalStateException(
                        "Callback url not provided and no defaultCallbackUrl configured.");
            }

            // Starts from the EMPTY instances. The provided list holds only this initialization's
            // block, the permissions map has the single entry activeRole to subject, and
            // paginationMode is stored as its enum constant name or null.
            RiskAssessment assessment = RiskAssessment.EMPTY
                    .withLanguage(assessmentInitialization.language)
                    .withProvided(Collections.singletonList(assessmentInitialization.provided))
                    .withMeta(ApplicationMeta.EMTPY.withCepMeta(ApplicationMeta.Cep.EMPTY
                            .withPermissions(
                                    Collections.singletonMap(this.activeRole, subject))
                            .withActiveRole(this.activeRole)
                            .withProvidedSubject(providedSubject)
                            .withCallbackUrl(callbackUrl)
                            .withUi(ApplicationMeta.Cep.Ui.EMPTY.withPaginationMode(
                                    Optional.ofNullable(assessmentInitialization.paginationMode).map(Enum::name).orElse(null)))));

            // Saved before the IntegrationInfo is built and the started event is sent.
            this.riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(assessment, assessmentId));

            IntegrationInfo integrationInfo =
                    createIntegrationInfo(assessmentId, securityToken, assessmentInitialization.language);

            this.cockpitService.notifyEvent(CockpitService.NotifyType.started, assessmentId);
            return new ResponseEntity<>(integrationInfo, HttpStatus.CREATED);
        } catch (UnexpectedClientErrorStatusException | ProvidedSourceStatusException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Overwrites whatever is stored under the id, or creates it, without checking for an existing
     * entry. It reassesses the posted body, saves it, always sends a started event, and returns
     * 204.
     */
    @ApiOperation(value = "Method to overwrite an existing assessment.", tags = "Internal")
    @RequestMapping(value = "/{assessmentId}", method = RequestMethod.PUT, consumes =
            APPLICATION_JSON_VALUE)
    @ApiResponses({
            @ApiResponse(code = 204, message = "if the placement of the riskassessment was " +
                    "successful", response = Void.class),
            @ApiResponse(code = 409, message = "if there is already an assessment with the " +
                    "given assessmentId"),
            @ApiResponse(code = 500, message = "RMW returned an non OK status.")})
    public ResponseEntity<Void> putAssessment(@ApiParam(value = "The id of the risk assessment to overwrite.",
            required = true) @PathVariable("assessmentId") String assessmentId,
            @RequestBody RiskAssessment riskAssessment)
            throws AssessmentStatusException, UnexpectedClientErrorStatusException {

        RiskAssessment reassessed = this.rasAssessmentService.assess(riskAssessment);
        this.riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(reassessed, assessmentId));

        this.cockpitService.notifyEvent(CockpitService.NotifyType.started, assessmentId);

        return ResponseEntity.noContent().build();
    }

    /**
     * Issues fresh redirect information for an existing assessment without modifying or saving it,
     * and returns 201.
     */
    @ApiOperation(value = "Method to create a new IntegrationInfo for an existing assessment" +
            ".")
    @RequestMapping(value = "/{assessmentId}/renewToken", method = RequestMethod.POST,
            produces = APPLICATION_JSON_VALUE)
    @ApiResponses({
            @ApiResponse(code = 201, message = "An IntegrationInfo consisting of all relevant " +
                    "information to redirect a user to the questionnaire. It only creates a token and cookies if the initial " +
                    "assessment initialization did not contain an external subject.", response = IntegrationInfo.class),
            @ApiResponse(code = 404, message = "No assessment for the given assessmentId")})
    public ResponseEntity<IntegrationInfo> renewToken(
            @ApiParam(value = "The id of the risk assessment to retrieve a new token for. May be used to create a new " +
                    "token if the user token is expired.", required = true) @PathVariable("assessmentId") String assessmentId)
            throws ProvidedSourceStatusException, UnexpectedClientErrorStatusException {

        Optional<RiskAssessment> storedRiskAssessment = getRiskAssessment(assessmentId);
        RiskAssessment riskAssessment;
        if (storedRiskAssessment.isPresent()) {
            riskAssessment = storedRiskAssessment.get();
        } else {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // The token decision needs the permissions map and the providedSubject flag, so a stored
        // assessment lacking either yields 500 instead of a guessed token.
        if (riskAssessment.meta == null || riskAssessment.meta.cep == null || riskAssessment.meta.cep.permissions == null || riskAssessment.meta.cep.providedSubject == null) {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        String subject = riskAssessment.meta.cep.permissions.get(this.activeRole);

        Optional<String> securityToken;
        // A true providedSubject gives an IntegrationInfo with no token and no cookies. Otherwise
        // a new token is signed for the stored subject of the active role.
        if (Boolean.TRUE.equals(riskAssessment.meta.cep.providedSubject)) {
            securityToken = Optional.empty();
        } else {
            securityToken =
                    Optional.of(this.signingService.createToken(subject, this.tokenScopes, this.expirationTime));
        }

        IntegrationInfo integrationInfo =
                createIntegrationInfo(assessmentId, securityToken, riskAssessment.language);

        return new ResponseEntity<>(integrationInfo, HttpStatus.CREATED);
    }

    /**
     * Runs three checks in order, and the first failure throws. Each message embeds the whole
     * initialization through its string form. An empty product map counts as missing.
     */
    private void checkForBaseRequirements(AssessmentInitialization assessmentInitialization)
            throws ProvidedSourceStatusException {
        if (assessmentInitialization.language == null) {
            throw new ProvidedSourceStatusException(
                    "No language was defined in the assessment initialization: " + assessmentInitialization);
        }
        if (assessmentInitialization.provided == null) {
            throw new ProvidedSourceStatusException(
                    "No provided block was defined in the assessment initialization: " +
                            assessmentInitialization);
        }
        if (assessmentInitialization.provided.products == null || assessmentInitialization.provided.products.isEmpty()) {
            throw new ProvidedSourceStatusException(
                    "No product was defined in the provided data: " + assessmentInitialization);
        }
    }

    /**
     * Combines the forward URL, an optional token and the cookie headers into the response object
     * shared by initialize, copy and renewToken.
     */
    private IntegrationInfo createIntegrationInfo(String assessmentId,
            Optional<String> securityToken, String language)
            throws ProvidedSourceStatusException, UnexpectedClientErrorStatusException {

        // Nulls are replaced with "" because Map.entry rejects null values. For example, the
        // template "/q/{assessmentId}?lang={language}" with id "x" and a null language expands to
        // "/q/x?lang=".
        Map<String, String> urlParams = Map.ofEntries(
                Map.entry("assessmentId", Strings.nullToEmpty(assessmentId)),
                Map.entry("language", Strings.nullToEmpty(language)));
        String directUrl = this.forwardUrlTemplate.expand(urlParams).toString();

        // Produces one Set-Cookie value per configured cookie path, all with the same token.
        // Without a token the list is null rather than empty.
        List<String> setCookieValues = securityToken.map(
                token -> cookiePaths.stream().map(
                        cookiePath -> XAuthCookieBuilder.createSetCookieValue(token, cookiePath, cookieDomain,
                                cookieSecure)).collect(Collectors.toList())).orElse(null);

        // The token is null when none was issued. The same directUrl fills two constructor
        // arguments.
        return new IntegrationInfo(securityToken.orElse(null), assessmentId, directUrl,
                directUrl,
                language, setCookieValues);
    }

    /**
     * Returns the stored assessment as saved, with no reassessment. An unknown id returns 404.
     */
    @ApiOperation(value = "Method to retrieve the current risk assessment data.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "The current state of the riskAssessment", response = RiskAssessment.class),
            @ApiResponse(code = 404, message = "No assessment for the given assessmentId")
    })
    @RequestMapping(value = "/{assessmentId}", method = RequestMethod.GET, produces =
            APPLICATION_JSON_VALUE)
    public ResponseEntity<RiskAssessment> getAssessmentData(
            @ApiParam(value = "The id of the risk assessment to retrieve.", required = true) @PathVariable("assessmentId") String assessmentId)
            throws UnexpectedClientErrorStatusException {

        return this.riskAssessmentRepository.findById(assessmentId)
                .map(input -> new ResponseEntity<>(input.getEntity(RiskAssessment.class), HttpStatus.OK))
                .orElse(new ResponseEntity<>(HttpStatus.NOT_FOUND));
    }

    /**
     * Removes the stored entry and sends a submitted event. The existence check comes first so an
     * unknown id returns 404 without deleting or notifying.
     */
    @ApiOperation(value = "Method to delete risk assessment data for a given assessmentId from the CEP.")
    @ApiResponses({
            @ApiResponse(code = 204, message = "The assessment has been deleted" ),
            @ApiResponse(code = 404, message = "No assessment for the given assessmentId")
    })
    @RequestMapping(value = "/{assessmentId}", method = RequestMethod.DELETE, produces =
            APPLICATION_JSON_VALUE)
    public ResponseEntity<Void> delete(
            @ApiParam(value = "The id of the risk assessment to delete.", required = true) @PathVariable("assessmentId") String assessmentId)
            throws UnexpectedClientErrorStatusException {
        Optional<RiskAssessmentEntry> riskAssessmentEntryOption =
                this.riskAssessmentRepository.findById(assessmentId);

        if (riskAssessmentEntryOption.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        this.riskAssessmentRepository.deleteById(assessmentId);
        this.cockpitService.notifyEvent(CockpitService.NotifyType.submitted, assessmentId);
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    /**
     * Appends one provided block to the stored list, reassesses the whole list, saves it and
     * returns the reassessed assessment with 200.
     */
    @ApiOperation(value =
            "Appends provided data to a risk assessment and returns the reassessed current state of the " +
                    "assessment.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Provided data block has been appended."),
            @ApiResponse(code = 404, message = "No assessment for the given assessmentId.")
    })
    @RequestMapping(value = "/{assessmentId}", method = RequestMethod.POST, consumes =
            APPLICATION_JSON_VALUE)
    public ResponseEntity<RiskAssessment> appendProvidedData(
            @ApiParam(value = "Id of an active assessment.", required = true) @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "The provided data to be appended.", required = true) @RequestBody ProvidedData providedData)
            throws UnexpectedClientErrorStatusException, AssessmentStatusException {
        ProvidedData providedDataWithTimestamp;
        // A missing timestamp is filled with the current server time before lookup. A timestamp
        // supplied by the client is kept as is.
        if (providedData.timestamp == null) {
            providedDataWithTimestamp = providedData.withTimestamp(DateTime.now());
        } else {
            providedDataWithTimestamp = providedData;
        }

        Optional<RiskAssessment> storedRiskAssessment = getRiskAssessment(assessmentId);
        if (storedRiskAssessment.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        RiskAssessment riskAssessment = storedRiskAssessment.get();

        // Copies the stored list into a new ArrayList, so the stored assessment's own list is not
        // changed. A null list starts empty, and the new block always goes at the end.
        List<ProvidedData> mergedProvidedData =
                riskAssessment.provided != null ? new ArrayList<>(riskAssessment.provided) :
                        new ArrayList<>();
        mergedProvidedData.add(providedDataWithTimestamp);
        RiskAssessment withUpdatedProvidedData = riskAssessment.withProvided(mergedProvidedData);

        // Reassessment covers every provided block, old and new, and its result replaces the
        // stored entry.
        RiskAssessment reassessed = this.rasAssessmentService.assess(withUpdatedProvidedData);
        this.riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(reassessed, assessmentId));
        return new ResponseEntity<>(reassessed, HttpStatus.OK);
    }

    /**
     * Records a role-to-subject entry in the cep permissions and saves it without reassessment or
     * notification. It returns 204, or 404 for an unknown id.
     */
    @ApiOperation(value = "Sets a subject for a given role in a assessment.", tags = "Internal")
    @ApiResponses({
            @ApiResponse(code = 204, message = "Permission has been given."),
            @ApiResponse(code = 404, message = "No assessment for the given assessmentId.")
    })
    @RequestMapping(path = "/{assessmentId}/grant/{role}/{subject}", method = RequestMethod.PUT)
    public ResponseEntity<Void> grantPermission(
            @ApiParam(value = "Id of an active assessment.", required = true)
            @PathVariable("assessmentId") String assessmentId,
            @ApiParam(value = "Name of the role.", required = true)
            @PathVariable("role") String role,
            @ApiParam(value = "Subject of the entity given permission.", required = true)
            @PathVariable("subject") String subject) {

        Optional<RiskAssessment> storedRiskAssessment = this.riskAssessmentRepository
                .findById(assessmentId)
                .map(input -> input.getEntity(RiskAssessment.class));

        if (storedRiskAssessment.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        RiskAssessment riskAssessment = storedRiskAssessment.get();

        // Requires meta.cep.permissions on the stored assessment. The copy into a HashMap lets the
        // new entry be added. For example, {user: A} after granting (user, B) becomes {user: B},
        // and after granting (admin, C) it becomes {user: A, admin: C}.
        Map<String, String> newPermissions = new HashMap<>(riskAssessment.meta.cep.permissions);
        newPermissions.put(role, subject);

        RiskAssessment updatedRiskAssessment = riskAssessment.withMeta(riskAssessment.meta.withCepMeta(riskAssessment.meta.cep.withPermissions(newPermissions)));

        this.riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(updatedRiskAssessment, assessmentId));

        return ResponseEntity.noContent().build();
    }

    /**
     * Shared lookup that converts a stored entry into a RiskAssessment. It gives an empty Optional
     * when the id is unknown, and callers turn that into 404.
     */
    private Optional<RiskAssessment> getRiskAssessment(String assessmentId) {
        return this.riskAssessmentRepository.findById(assessmentId)
                .map(input -> input.getEntity(RiskAssessment.class));
    }
}
