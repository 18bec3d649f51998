/*
 * Matches according to a Spring Environment property rather than the JSON. It ignores both path
 * and node, so every node gets the same answer for a given configuration.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.core.env.Environment;

public final class PropertyMatcher extends NodeBuilderDsl {

    private final String property;
    private final String value;
    private Environment environment;

    public PropertyMatcher(Environment env, String property, String value) {
        this.environment = env;
        this.property = property;
        this.value = value;
    }

    @Override
    public boolean matches(String[] path, JsonNode node){
        // getProperty returns null for an unset property, and value.equals(null) is false, so an
        // unset property never matches.
        return value.equals(this.environment.getProperty(this.property));
    }

    @Override
    public String toString() {
        return "property(\"" + property + "\", \"" + value + "\")";
    }
}
