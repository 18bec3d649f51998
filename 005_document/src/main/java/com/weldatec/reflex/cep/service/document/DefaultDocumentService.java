/*
 * Posts a risk assessment as JSON to a remote document service and returns the raw bytes of the
 * answer as the PDF. The endpoint URL is a template filled with the assessment's language and a
 * document type. The one-argument call uses a fixed default type.
 */
package com.weldatec.reflex.cep.service.document;

import com.google.common.annotations.VisibleForTesting;
import com.weldatec.reflex.cep.model.assessment.RiskAssessment;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class DefaultDocumentService {
    private static final String DEFAULT_DOCTYPE = "sample-application";
    private final String dcsEndpointUrlTemplate;
    @VisibleForTesting
    final RestTemplate dcsRestOperations;

    public DefaultDocumentService(String dcsEndpointUrlTemplate, RestTemplate dcsRestOperations) {
        this.dcsEndpointUrlTemplate = dcsEndpointUrlTemplate;
        this.dcsRestOperations = dcsRestOperations;
    }

    public byte[] getPDFDocument(RiskAssessment assessment) {
        return getPDFDocument(assessment, DEFAULT_DOCTYPE);
    }

    /**
     * The language comes from the assessment itself, so callers only choose the template.
     */
    public byte[] getPDFDocument(RiskAssessment assessment, String docType) {
        String language = assessment.language;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Raw bytes are asked for first, but any type is accepted, since the body is returned
        // unparsed as a byte array.
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_OCTET_STREAM, MediaType.ALL));
        HttpEntity<RiskAssessment> httpEntity = new HttpEntity<>(assessment, headers);
        // URI variables are expanded in the order given, so the template must put the language
        // placeholder before the doctype placeholder.
        return dcsRestOperations.postForObject(dcsEndpointUrlTemplate, httpEntity, byte[].class, language, docType);
    }
}
