/*
 * Serves GET /documents/{id}. It authenticates the caller's token, checks that the stored risk
 * assessment exists, and loads it. The security service is then asked to authorize the caller
 * against the required scopes and the subjects listed in the assessment's permissions. The
 * document service renders the PDF, which is returned either as a download attachment or as a
 * base64 data URL. An unknown id raises the not-found exception, which becomes a 404.
 */
package com.weldatec.reflex.cep.service.document;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.security.Claims;
import com.weldatec.reflex.cep.security.SecurityService;
import com.weldatec.reflex.cep.security.TokenExtractionUtil;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = { "Authorized", "Internal" })
@RestController("documents")
@RequestMapping("/documents")
public class DocumentController {
    public static final String AUTH_TOKEN_HEADER_NAME = "Authorization";

    // SimpleDateFormat is not thread-safe, so each request thread keeps its own instance.
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private final RiskAssessmentRepository riskAssessmentRepository;
    private final DefaultDocumentService documentService;
    private final SecurityService securityService;
    private final List<String> requiredScopes;

    public DocumentController(RiskAssessmentRepository riskAssessmentRepository,
                              DefaultDocumentService documentService,
                              SecurityService securityService,
                              List<String> requiredScopes) {
        this.riskAssessmentRepository = riskAssessmentRepository;
        this.documentService = documentService;
        this.securityService = securityService;
        this.requiredScopes = requiredScopes;
    }

    @ApiOperation("Creates a PDF document using the DCS (and the document template configured there) and returns it as data:application/pdf;base64. "
                    + "This Service can be used to provide the end-customer using CEP questionnaire with a link to download the PDF directly (via cep-pdf-link directive). "
                    + "For other (internal) uses (e.g. PDF Documents generated in back-office, please use the ReFlex DCS (Document Creation Service) directly. ")
    @ApiResponses({
            @ApiResponse(code = 200, message = "A response containing the pdf document as byte array and the Content-Disposition header set to 'attachment'."),
            @ApiResponse(code = 404, message = "No assessment for the given assessmentId") })
    @RequestMapping(method = RequestMethod.GET, value = "/{assessmentId}", produces = "application/pdf")
    public ResponseEntity<byte[]> createPDFDocument(
            @ApiParam(hidden = true) @RequestHeader(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenHeader,
            @CookieValue(value = AUTH_TOKEN_HEADER_NAME, required = false) String authTokenCookie,
            @ApiParam(name = "assessmentId", value = "The assessment id.") @PathVariable String assessmentId,
            @ApiParam("encoded True, if the response should be Base64 encoded")  @RequestParam(value = "encoded", required = false) boolean encoded,
            @ApiParam("The document template to use to create the PDF")  @RequestParam(value = "doctype", required = false) String docType,
            @ApiParam("The document name template to use to name the PDF")  @RequestParam(value = "filename", required = false) String filename)
            throws DocumentNotFoundException {
        // Authentication runs before the existence check, so even a 404 needs a token the security
        // service accepts.
        Claims claims = securityService.authenticate(headerOrCookie(authTokenHeader, authTokenCookie));

        // The existence check guards the get() below; an unknown id takes the else branch instead.
        if (riskAssessmentRepository.existsById(assessmentId)) {
            RiskAssessment assessment = 
                riskAssessmentRepository
                    .findById(assessmentId)
                    .<RiskAssessment>map(it -> it.getEntity(RiskAssessment.class))
                        .get();

            // If meta, cep, permissions or activeRole is null, the matcher rejects every subject.
            // Otherwise a subject matches when it equals any value of the permissions map; the map
            // keys and the active role itself are not compared. Example: permissions {owner →
            // "u1"} match subject "u1" only.
            Predicate<String> subjectMatcher;
            if (assessment.meta == null
                    || assessment.meta.cep == null
                    || assessment.meta.cep.permissions == null
                    || assessment.meta.cep.activeRole == null) {
                subjectMatcher = Predicates.alwaysFalse();
            } else {
                subjectMatcher = Predicates.in(assessment.meta.cep.permissions.values());
            }

            securityService.authorize(claims, requiredScopes, subjectMatcher);

            byte[] pdfData = getPdfData(assessment, docType);

            return createResponse(encoded, pdfData, filename);
        } else {
            throw new DocumentNotFoundException("There is no risk assessment available for assessment id '" + assessmentId + "'.");
        }
    }

    // Example: "report-yyyy-MM-dd.pdf" loses its literal date pattern to today's date, then every
    // ".pdf" is removed and one is appended, giving "report-<today>.pdf". Likewise "a.pdf.pdf"
    // gives "a.pdf". A name made only of stripped characters ends up as ".pdf". Null or empty
    // yields "<today>-assessment.pdf".
    private String generateFileName(String filename) {
        if (filename != null && !filename.isEmpty()) {
            // strip characters that would break out of the quoted header value
            String fileName = filename.replaceAll("[\"\\r\\n]", "");
            // The pattern contains no regex metacharacters, and the formatted date has no '$' or
            // '\', so both sides act literally.
            fileName = fileName.replaceAll("yyyy-MM-dd", dateFormat.get().format(Calendar.getInstance().getTime()));
            fileName = fileName.replace(".pdf", "");
            fileName = fileName + ".pdf";
            return fileName;
        }
        String formattedDate = dateFormat.get().format(Calendar.getInstance().getTime());
        return formattedDate + "-assessment.pdf";
    }

    // A null or empty doctype falls back to the service's default template instead of sending an
    // empty path variable.
    private byte[] getPdfData(RiskAssessment assessment, String docType) {
        byte[] pdfData;
        if (docType == null || docType.equals("")) {
            pdfData = documentService.getPDFDocument(assessment);
        } else {
            pdfData = documentService.getPDFDocument(assessment, docType);
        }
        return pdfData;
    }

    // Encoded mode ignores the filename and sends no Content-Disposition; the base64 is unchunked,
    // so the data URL is a single line. Its text is ASCII, so getBytes() yields the same bytes in
    // any default charset.
    private ResponseEntity<byte[]> createResponse(boolean encoded, byte[] pdfData, String filename) {
        if (encoded) {
            String encodedPdf = "data:application/pdf;base64," + StringUtils.newStringUtf8(Base64.encodeBase64(pdfData, false));
            return new ResponseEntity<>(encodedPdf.getBytes(), HttpStatus.OK);
        } else {
            HttpHeaders responseHeaders = new HttpHeaders();
            // The generated name has already had its quotes and line breaks stripped, so it stays
            // one quoted parameter.
            responseHeaders.set("Content-Disposition", "attachment; filename=\"" + generateFileName(filename)  + "\"");
            return new ResponseEntity<>(pdfData, responseHeaders, HttpStatus.OK);
        }
    }

    // The header token wins. The cookie is parsed eagerly, because it is an argument to or(), but
    // it is used only when the header yields nothing.
    private static Optional<String> headerOrCookie(String authTokenHeader, String authTokenCookie) {
        return TokenExtractionUtil.extractFromAuthenticationHeader(authTokenHeader)
                .or(TokenExtractionUtil.extractFromCookies(authTokenCookie));

    }
}
