/*
 * Moves risk assessments between the active repository and a suspended state, in two ways.
 * Internal suspend copies the assessment into the suspended repository under a random resume id
 * and returns a signed resume token; `resumeAssessment` checks that token, restores the assessment
 * and removes the suspended copy. External suspend keeps nothing on the server and instead hands
 * back the encrypted, serialized assessment; `resumeExternalAssessment` decrypts it and writes it
 * back. Both resume paths build a forward URL from the configured templates, optionally mint an
 * access token with matching Set-Cookie values, and report events to the cockpit service.
 */
package com.weldatec.reflex.cep.service.integration.suspend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.model.integration.ExternalResumeInfo;
import com.weldatec.reflex.cep.model.integration.IntegrationInfo;
import com.weldatec.reflex.cep.model.integration.ResumeInfo;
import com.weldatec.reflex.cep.security.Claims;
import com.weldatec.reflex.cep.security.EncryptionService;
import com.weldatec.reflex.cep.security.SecurityService;
import com.weldatec.reflex.cep.security.SigningService;
import com.weldatec.reflex.cep.service.integration.CockpitService;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentEntry;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessment;
import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessmentEntry;
import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessmentRepository;
import com.weldatec.reflex.cep.util.XAuthCookieBuilder;
import com.weldatec.reflex.cep.util.mvc.errors.ErrorModel;
import com.weldatec.reflex.cep.util.statusexception.AuthenticationStatusException;
import com.weldatec.reflex.cep.util.statusexception.AuthorizationStatusException;
import com.weldatec.reflex.cep.util.statusexception.BadRequestStatusException;
import com.weldatec.reflex.cep.util.statusexception.NotFoundStatusException;
import com.weldatec.reflex.cep.util.statusexception.UnexpectedClientErrorStatusException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriTemplate;

@RestController("suspend")
@RequestMapping("/integration")
@Api(
  value = "Suspend and Resume",
  description = "Integration endpoint for the portal backend",
  tags = "Integration")
public class SuspendResumeController {

  public static final Logger LOG = LoggerFactory.getLogger(SuspendResumeController.class);

  /**
   * Only scope put into resume tokens by `suspendAssessment` and the one `resumeAssessment`
   * demands, so resume tokens cannot be used where `tokenScopes` are needed and vice versa.
   */
  private static final List<String> RESUME_SCOPES = Collections.singletonList("reflex.cep.resume");

  private final SecurityService securityService;
  private final SigningService signingService;
  private final EncryptionService encryptionService;
  private final RiskAssessmentRepository riskAssessmentRepository;
  private final SuspendedRiskAssessmentRepository suspendedRiskAssessmentRepository;

  /**
   * Expanded with `assessmentId` and `language` only; the map passed to `expand` has no `groupId`
   * entry then, so this template must not name that variable.
   */
  private final UriTemplate forwardUrlTemplate;
  /**
   * Used only when the restored assessment carries a `groupId`; may use `assessmentId`, `language`
   * and `groupId`.
   */
  private final UriTemplate forwardUrlWithGroupTemplate;
  private final String cookieDomain;
  private final List<String> cookiePaths;
  private final Boolean cookieSecure;
  /**
   * Scopes of the access token issued on resume, distinct from `RESUME_SCOPES` in the resume
   * token.
   */
  private final List<String> tokenScopes;
  /**
   * Lifetime handed to `createToken` for resume tokens; `expirationTime` below is the lifetime of
   * the access token issued on resume.
   */
  private final int suspendTokenExpirationTime;
  private final int expirationTime;
  /**
   * Key into the assessment's permissions map that selects the subject of the access token.
   */
  private final String activeRole;
  private final CockpitService cockpitService;

  /**
   * Default-configured mapper used both to write and to read `ExternalResumeInfo`, so both
   * directions share one JSON mapping.
   */
  private final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Note the constructor takes `expirationTime` before `suspendTokenExpirationTime`, the reverse
   * of the field order; both are ints, so callers must keep the order. The URL templates are
   * parsed once here.
   */
  public SuspendResumeController(
      SecurityService securityService,
      SigningService signingService,
      EncryptionService encryptionService,
      RiskAssessmentRepository riskAssessmentRepository,
      SuspendedRiskAssessmentRepository suspendedRiskAssessmentRepository,
      String forwardUrl,
      String forwardUrlWithGroup,
      String cookieDomain,
      List<String> cookiePaths,
      Boolean cookieSecure,
      List<String> tokenScopes,
      int expirationTime,
      int suspendTokenExpirationTime,
      String activeRole,
      CockpitService cockpitService) {
    this.securityService = securityService;
    this.signingService = signingService;
    this.encryptionService = encryptionService;
    this.riskAssessmentRepository = riskAssessmentRepository;
    this.suspendedRiskAssessmentRepository = suspendedRiskAssessmentRepository;
    this.forwardUrlTemplate = new UriTemplate(forwardUrl);
    this.forwardUrlWithGroupTemplate = new UriTemplate(forwardUrlWithGroup);
    this.cookieDomain = cookieDomain;
    this.cookiePaths = cookiePaths;
    this.cookieSecure = cookieSecure;
    this.tokenScopes = tokenScopes;
    this.suspendTokenExpirationTime = suspendTokenExpirationTime;
    this.expirationTime = expirationTime;
    this.activeRole = activeRole;
    this.cockpitService = cockpitService;
  }

  @ApiOperation("Method to suspend an assessment internally.")
  @ApiResponses(
    value = {
      @ApiResponse(
        code = 200,
        message = "ResumeInfo that can be used to resume the assessment at a later point in time.",
        response = ResumeInfo.class),
      @ApiResponse(code = 404, message = "No assessment for the given assessmentId")
    })
  @RequestMapping(
    value = "suspend/internal/{assessmentId}",
    method = RequestMethod.POST,
    produces = "application/json"
  )
  public ResponseEntity<ResumeInfo> suspendAssessment(
      @ApiParam(value = "The assessment that should be suspended", required = true)
          @PathVariable("assessmentId")
          String assessmentId)
      throws UnexpectedClientErrorStatusException, NotFoundStatusException {
    // Loads the active entry and converts it to a `RiskAssessment`; an empty `Optional` means no
    // active assessment under that id.
    final Optional<RiskAssessment> activeRiskAssessment =
        riskAssessmentRepository.findById(assessmentId).map(input -> input.getEntity(RiskAssessment.class));

    if (!activeRiskAssessment.isPresent()) {
      throw new NotFoundStatusException("RiskAssessment with assessmentId " + assessmentId + " cannot be found.");
    }

    // A fresh UUID keys the suspended record and is the subject of the resume token, so each
    // suspension gets its own resume id even for the same assessment.
    final String resumeId = UUID.randomUUID().toString();
    final String resumeToken = signingService.createToken(resumeId, RESUME_SCOPES, suspendTokenExpirationTime);
    // Saved before the active entry is deleted, so if saving fails the assessment stays active
    // rather than being lost.
    suspendedRiskAssessmentRepository.save(SuspendedRiskAssessmentEntry.constructor.of(new SuspendedRiskAssessment(assessmentId, activeRiskAssessment.get()), resumeId));
    // Removing the active copy stops it being worked on while suspended; `resumeAssessment` later
    // refuses to restore if an active entry with this id exists again.
    riskAssessmentRepository.deleteById(assessmentId);

    // Notify suspended.
    cockpitService.notifyEvent(CockpitService.NotifyType.suspended, assessmentId);

    LOG.info("Suspended assessment with id {}", assessmentId);

    // Both values are needed later: `resumeAssessment` authenticates with the token and looks up
    // the suspended record by the id.
    return new ResponseEntity<>(new ResumeInfo(resumeId, resumeToken), HttpStatus.OK);
  }

  @ApiOperation("Method to suspend an assessment externally.")
  @ApiResponses(
    value = {
      @ApiResponse(
        code = 200,
        message = "An encrypted risk assessment that can be used to resume the assessment at a later point in time."),
      @ApiResponse(code = 404, message = "No assessment for the given assessmentId")
    })
  @RequestMapping(
    value = "suspend/external/{assessmentId}",
    method = RequestMethod.POST,
    produces = "application/jose"
  )
  public ResponseEntity<String> suspendExternalAssessment(
      @ApiParam(value = "The assessment that should be suspended", required = true)
          @PathVariable("assessmentId")
          String assessmentId)
          throws UnexpectedClientErrorStatusException, NotFoundStatusException, JsonProcessingException {
    // Same lookup as the internal suspend; a missing assessment ends in `NotFoundStatusException`
    // before anything is changed.
    final Optional<RiskAssessment> activeRiskAssessment =
        riskAssessmentRepository.findById(assessmentId).map(input -> input.getEntity(RiskAssessment.class));

    if (!activeRiskAssessment.isPresent()) {
      throw new NotFoundStatusException("RiskAssessment with assessmentId " + assessmentId + " cannot be found.");
    }

    // The blob carries both the id and the whole assessment; after the delete below, the client
    // holds the only copy.
    final ExternalResumeInfo resumeInfo = new ExternalResumeInfo(assessmentId, activeRiskAssessment.get());
    // A serialization failure throws `JsonProcessingException` out of the handler before anything
    // is deleted.
    final byte[] serializedResumeInfo = objectMapper.writeValueAsBytes(resumeInfo);
    final String encryptedResumeInfo = encryptionService.encrypt(serializedResumeInfo);

    // Deleted only once serialized and encrypted, so a failure there leaves the assessment active.
    riskAssessmentRepository.deleteById(assessmentId);

    // Notify suspended.
    cockpitService.notifyEvent(CockpitService.NotifyType.suspended, assessmentId);

    // The encrypted string is the response body, sent as `application/jose`;
    // `resumeExternalAssessment` expects exactly this string back.
    return new ResponseEntity<>(encryptedResumeInfo, HttpStatus.OK);
  }

  @ResponseStatus(HttpStatus.CONFLICT)
  final static class AssessmentAlreadyActiveException extends Exception {
    public AssessmentAlreadyActiveException(String message) {super(message);}
  }

  /**
   * Raised by `resumeExternalAssessment` when the caller's asserted id differs from the decrypted
   * one; mapped to HTTP 400.
   */
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  final static class AssessmentIdAssertionFailedException extends Exception {
    public AssessmentIdAssertionFailedException(String message) {super(message);}
  }

  @ApiOperation(" Method to resume an externally suspended assessment.")
  @ApiResponses(
    value = {
      @ApiResponse(
        code = 200,
        message = "IntegrationInfo object that can be used to redirect a user to the suspended questionnaire.",
        response = IntegrationInfo.class),
      @ApiResponse(
        code = 400,
        message = "The given encrypted assessment could not be decrypted " +
          "or if the given assessmentId does not match the assessmentId from the " +
          "encrypted assessment.",
        response = ErrorModel.class)
    })
  @RequestMapping(value = "/resume/external", method = RequestMethod.POST, consumes = "application/jose", produces = "application/json")
  public ResponseEntity<IntegrationInfo> resumeExternalAssessment(
      @ApiParam(value = "The resume info of a previously suspended application", required = true)
      @RequestBody
          String encryptedResumeInfo,
      @ApiParam(value =
        "The assessmentId of the previously suspended application (optional, but recommended). " +
          "A HTTP Response Code 400 will be returned if the assessmentId is provided " +
          "but does not match the one stored in the suspended assessment to be resumed.",
        required = false)
      @RequestParam(value = "assertedAssessmentId", required = false)
          String assertedAssessmentId)
      throws BadRequestStatusException, UnexpectedClientErrorStatusException, NotFoundStatusException, AssessmentIdAssertionFailedException, IOException {

    // Decrypt failures that surface as `IllegalArgumentException` become a 400 with the same
    // message; other exceptions from decrypt or from `readValue` (`IOException`) propagate
    // unchanged.
    final byte[] decrypted;
    try {
      decrypted = encryptionService.decrypt(encryptedResumeInfo);
    } catch (IllegalArgumentException e) {
      throw new BadRequestStatusException(e.getMessage(), e);
    }
    final ExternalResumeInfo decryptedResumeInfo = objectMapper.readValue(decrypted, ExternalResumeInfo.class);
    final RiskAssessment restoredAssessment = decryptedResumeInfo.riskAssessment;
    final String restoredAssessmentId = decryptedResumeInfo.assessmentId;

    // The check runs only when the optional parameter was sent; for example, asserted "a1" against
    // a blob holding "a2" fails with 400, while no parameter skips the check.
    if (assertedAssessmentId != null && !Objects.equals(assertedAssessmentId, restoredAssessmentId)) {
      throw new AssessmentIdAssertionFailedException(
        "Expected an encrypted assessment with id \"" + assertedAssessmentId + "\" " +
          "but got \"" + restoredAssessmentId + "\". ");
    }

    // Checked before the save so the flag records whether an active assessment was replaced.
    // Unlike `resumeAssessment`, this path overwrites instead of answering 409. Nothing
    // server-side marks a blob as used, so resuming the same blob again just overwrites once more.
    final boolean overwritten = riskAssessmentRepository.existsById(decryptedResumeInfo.assessmentId);
    if (overwritten) {
      LOG.info("Overwriting externally suspended assessment with id {}", restoredAssessmentId);
    }
    riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(restoredAssessment, restoredAssessmentId));

    // `nullToEmpty` is needed because `ImmutableMap` rejects null values; a missing language
    // expands to an empty string in the URL.
    final ImmutableMap.Builder<String, String> urlParamsBuilder =
        ImmutableMap.<String, String>builder()
            .put("assessmentId", Strings.nullToEmpty(restoredAssessmentId))
            .put("language", Strings.nullToEmpty(restoredAssessment.language));

    // Each link of the chain is null-checked, so `groupId` is added only when the whole path to it
    // exists.
    if (restoredAssessment.meta != null &&
        restoredAssessment.meta.cep != null &&
        restoredAssessment.meta.cep.ui != null &&
        restoredAssessment.meta.cep.ui.groupId != null) {
      urlParamsBuilder.put("groupId", restoredAssessment.meta.cep.ui.groupId);
    }

    final Map<String, String> urlParams = urlParamsBuilder.build();

    final String directUrl;
    // The template choice follows the map: with `groupId` "g7" the group template is expanded with
    // all three values; without it, the plain template gets only `assessmentId` and `language`.
    if (urlParams.containsKey("groupId")) {
      directUrl = forwardUrlWithGroupTemplate.expand(urlParams).toString();
    } else {
      directUrl = forwardUrlTemplate.expand(urlParams).toString();
    }

    // Subject is whatever the permissions map holds under `activeRole`; it may be null if there is
    // no such entry.
    String subject = restoredAssessment.meta.cep.permissions.get(activeRole);

    final com.google.common.base.Optional<String> securityToken;
    // `Boolean.TRUE.equals` treats a null flag as false. When the subject was provided, no token
    // is minted, and the token and cookie values below end up null.
    if (Boolean.TRUE.equals(restoredAssessment.meta.cep.providedSubject)) {
      securityToken = com.google.common.base.Optional.absent();
    } else {
      securityToken = com.google.common.base.Optional.of(signingService.createToken(subject, tokenScopes, expirationTime));
    }

    // Turns the token into one Set-Cookie value per cookie path, for example two paths give two
    // values carrying the same token. `Lists.transform` returns a lazy view that re-runs the
    // builder on each access; with no token the result is null.
    final List<String> setCookieValues =
        securityToken.transform(new Function<String, List<String>>() {
          @Override
          public List<String> apply(final String token) {
            return Lists.transform(cookiePaths, new Function<String, String>() {
              @Override
              public String apply(final String cookiePath) {
                return XAuthCookieBuilder.createSetCookieValue(token, cookiePath, cookieDomain, cookieSecure);
              }
            });
          }
        }).orNull(); // may be null

    final IntegrationInfo integrationInfo =
        new IntegrationInfo(securityToken.orNull(), restoredAssessmentId, directUrl, directUrl, null, setCookieValues);

    // The started event is sent only when no active assessment was replaced, so resuming the same
    // blob again does not report a second start.
    if (!overwritten) {
      cockpitService.notifyEvent(CockpitService.NotifyType.started, restoredAssessmentId);
    }

    return new ResponseEntity<>(integrationInfo, HttpStatus.OK);
  }

  @ApiOperation(" Method to resume an suspended assessment.")
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 200,
                          message = "IntegrationInfo object that can be used to redirect a user to the suspended questionnaire.",
                          response = IntegrationInfo.class),
                  @ApiResponse(
                    code = 409,
                    message = "There is already an active risk assessment for the given assessment id.",
                    response = ErrorModel.class),
                  @ApiResponse(code = 404, message = "No assessment for the given assessmentId")
          })
  @RequestMapping(value = "/resume", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
  public ResponseEntity<IntegrationInfo> resumeAssessment(
          @ApiParam(value = "The resume info of a previously suspended application", required = true)
          @RequestBody
                  ResumeInfo resumeInfo)
          throws UnexpectedClientErrorStatusException, NotFoundStatusException, AuthenticationStatusException,
          AuthorizationStatusException, AssessmentAlreadyActiveException {

    // `fromNullable` turns a missing token into an absent `Optional` rather than a null argument.
    final Claims claims = securityService.authenticate(com.google.common.base.Optional.fromNullable(resumeInfo.resumeToken));
    // Requires the resume scope and passes a predicate that accepts only the `resumeId` from the
    // body, which matches `suspendAssessment` using the resume id as the token subject.
    securityService.authorize(claims, RESUME_SCOPES, Predicates.equalTo(resumeInfo.resumeId));

    // The suspended record is keyed by `resumeId`, not by assessment id, so each suspension
    // resolves to exactly the copy it created.
    final Optional<SuspendedRiskAssessment> suspendedRiskAssessment =
            suspendedRiskAssessmentRepository.findById(resumeInfo.resumeId).map(input -> input.getEntity(SuspendedRiskAssessment.class));

    if (!suspendedRiskAssessment.isPresent()) {
      throw new NotFoundStatusException("Suspended RiskAssessment with resumeId " + resumeInfo.resumeId + " cannot be found.");
    }

    final String restoredAssessmentId = suspendedRiskAssessment.get().assessmentId;
    final RiskAssessment restoredAssessment = suspendedRiskAssessment.get().riskAssessment;

    // Subject selection and token minting work as in `resumeExternalAssessment`: a
    // `providedSubject` of true means no token and no cookies.
    String subject = restoredAssessment.meta.cep.permissions.get(activeRole);

    final com.google.common.base.Optional<String> securityToken;
    if (Boolean.TRUE.equals(restoredAssessment.meta.cep.providedSubject)) {
      securityToken = com.google.common.base.Optional.absent();
    } else {
      securityToken = com.google.common.base.Optional.of(signingService.createToken(subject, tokenScopes, expirationTime));
    }

    // Token and cookies are built before the conflict check below; if that check throws, they are
    // simply dropped.
    final List<String> setCookieValues =
          securityToken.transform(new Function<String, List<String>>() {
            @Override
            public List<String> apply(final String token) {
              return Lists.transform(cookiePaths, new Function<String, String>() {
                @Override
                public String apply(final String cookiePath) {
                  return XAuthCookieBuilder.createSetCookieValue(token, cookiePath, cookieDomain, cookieSecure);
                }
              });
            }
          }).orNull(); // may be null

    // Unlike the external resume, this path refuses to overwrite, and the suspended record stays
    // intact so the same resume info can be retried later.
    if (riskAssessmentRepository.existsById(restoredAssessmentId)) {
      throw new AssessmentAlreadyActiveException("There is already an active assessment with id " + restoredAssessmentId);
    }

    // Saved before the suspended copy is deleted, so a failure between the two leaves the
    // assessment in both stores rather than in neither.
    riskAssessmentRepository.save(RiskAssessmentEntry.constructor.of(restoredAssessment, restoredAssessmentId));
    suspendedRiskAssessmentRepository.deleteById(resumeInfo.resumeId);

    // URL parameters and template choice follow the same rules as in `resumeExternalAssessment`.
    final ImmutableMap.Builder<String, String> urlParamsBuilder =
            ImmutableMap.<String, String>builder()
                    .put("assessmentId", Strings.nullToEmpty(restoredAssessmentId))
                    .put("language", Strings.nullToEmpty(restoredAssessment.language));

    if (restoredAssessment.meta != null &&
            restoredAssessment.meta.cep != null &&
            restoredAssessment.meta.cep.ui != null &&
            restoredAssessment.meta.cep.ui.groupId != null) {
      urlParamsBuilder.put("groupId", restoredAssessment.meta.cep.ui.groupId);
    }

    final Map<String, String> urlParams = urlParamsBuilder.build();

    final String directUrl;
    if (urlParams.containsKey("groupId")) {
      directUrl = forwardUrlWithGroupTemplate.expand(urlParams).toString();
    } else {
      directUrl = forwardUrlTemplate.expand(urlParams).toString();
    }

    final IntegrationInfo integrationInfo =
            new IntegrationInfo(securityToken.orNull(), restoredAssessmentId, directUrl, directUrl, null, setCookieValues);

    // Started is always reported here, because an already active id was rejected with 409 above.
    cockpitService.notifyEvent(CockpitService.NotifyType.started, restoredAssessmentId);

    return new ResponseEntity<>(integrationInfo, HttpStatus.OK);
  }
}
