/*
 * Decides from a node's path and value whether a rule applies.
 */
package com.weldatec.reflex.cep.filter.json;

import com.fasterxml.jackson.databind.JsonNode;

public interface NodeMatcher {
    boolean matches(String[] path, JsonNode node);
}
