/*
 * Static helpers that use a Jackson ObjectMapper passed in by the caller. They parse JSON text or
 * streams into a tree, convert a tree into typed objects, and write objects as JSON text. The
 * mapper is an argument to every method, so the class keeps no state and configuration stays with
 * the caller.
 */
package com.weldatec.reflex.cep.util.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.ParameterizedTypeReference;

public final class JsonUtil {

    private JsonUtil() {
    }

    public static JsonNode stringToNode(ObjectMapper objectMapper, String value) throws IOException  {
        return objectMapper.<JsonNode>readTree(value);
    }

    public static <T> T nodeToObject(ObjectMapper objectMapper, JsonNode node, Class<T> objType)  {
        // convertValue maps the tree onto the target type in memory without going through JSON
        // text. A mismatch surfaces as an IllegalArgumentException, not an IOException.
        return objectMapper.convertValue(node, objType);
    }

    public static <T> T nodeToObject(ObjectMapper objectMapper, JsonNode node, TypeReference<T> objType)  {
        return objectMapper.convertValue(node, objType);
    }

    public static <T> T nodeToObject(ObjectMapper objectMapper, JsonNode node, ParameterizedTypeReference<T> objType)  {
        // Spring's ParameterizedTypeReference carries a java.lang.reflect.Type. Here it becomes a
        // Jackson JavaType, so a generic target such as List<Foo> keeps its element type instead
        // of ending up as a list of maps.
        final JavaType javaType = objectMapper.getTypeFactory().constructType(objType.getType());
        return objectMapper.<T>convertValue(node, javaType);
    }

    public static String jacksonObjectToJson(ObjectMapper objectMapper, Object value)
            throws JsonProcessingException {
        return objectMapper.writeValueAsString(value);
    }

    public static JsonNode inputStreamToNode(ObjectMapper objectMapper, InputStream inputStream) throws IOException {
        return objectMapper.readTree(inputStream);
    }
}
