/*
 * Runs a ContentFilter on a plain object by converting it to a JSON tree with the given
 * ObjectMapper, filtering that tree, and converting the result back to the requested type.
 */
package com.weldatec.reflex.cep.filter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ContentFilterUtil {
    public static <T> T filter(ObjectMapper objectMapper, T obj, Class<T> type, ContentFilter filter) {
        JsonNode in = objectMapper.convertValue(obj, JsonNode.class);
        JsonNode filtered = filter.process(in);
        return objectMapper.convertValue(filtered, type);
    }

    /**
     * Same round trip for generic target types such as lists, which a Class cannot express.
     */
    public static <T> T filter(ObjectMapper objectMapper, T obj, TypeReference<T> type, ContentFilter filter) {
        JsonNode in = objectMapper.convertValue(obj, JsonNode.class);
        JsonNode filtered = filter.process(in);
        return objectMapper.convertValue(filtered, type);
    }
}
