package com.weldatec.reflex.cep.filter;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Generic interface that represents a filter that changes the content of
 * a JsonNode object in some way.
 *
 */
public interface ContentFilter {
    /**
     * May return a new node or the given one; callers use the returned value.
     */
    JsonNode process(JsonNode content);
}
