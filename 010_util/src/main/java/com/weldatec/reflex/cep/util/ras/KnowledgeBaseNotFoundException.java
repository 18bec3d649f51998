/*
 * Unchecked exception for a knowledge base id, optionally with a version, that could not be
 * resolved. Its message quotes the id and the version.
 */
package com.weldatec.reflex.cep.util.ras;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring MVC answers 502 with this fixed reason, so the detailed message built below is not used
 * as the response reason.
 */
@ResponseStatus(value = HttpStatus.BAD_GATEWAY, reason = "No suitable knowledgebase found")
public class KnowledgeBaseNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("WeakerAccess")
    public KnowledgeBaseNotFoundException(String kbId) {
        super("Knowledgebase with id: '" + kbId + "' not found!");
    }

    @SuppressWarnings("WeakerAccess")
    public KnowledgeBaseNotFoundException(String kbId, String version) {
        super("Knowledgebase with id: '" + kbId + "' and version '" + version + "' not found!");
    }
}
