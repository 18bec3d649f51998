/*
 * Compares a JSON scalar with an expected Java value by calling expected.equals on the node's
 * value, read in the node's own Java type.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public final class EqualsMatcher extends NodeBuilderDsl {

    private final Object expected;

    public EqualsMatcher(Object expected) {
        this.expected = expected;
    }

    @Override
    public boolean matches(String[] path, JsonNode node) {

        // a null expectation only matches JSON null
        if (expected == null)
            return node.isNull();

        // Equality is Java equals on boxed values, so the types must agree exactly. For an INT
        // node holding 42, eq(42) matches because intValue boxes to Integer 42, while eq(42L) and
        // eq(42.0) do not.
        switch (node.getNodeType()) {
            case STRING:
                return expected.equals(node.textValue());

            case BOOLEAN:
                // asBoolean yields a boxed Boolean, so only eq(true) or eq(false) can match here.
                return expected.equals(node.asBoolean());

            case BINARY:
                try {
                    // binaryValue can throw IOException, which is treated as no match.
                    return expected.equals(node.binaryValue());
                } catch (IOException e) {
                    return false;
                }

            case NULL:
                return expected == null;

            case NUMBER:
                // Each number type listed returns from inside this switch. A number type not
                // listed falls out of both switches and reaches the final return false.
                switch (node.numberType()) {
                    case INT:
                        return expected.equals(node.intValue());

                    case LONG:
                        return expected.equals(node.longValue());

                    case BIG_INTEGER:
                        return expected.equals(node.bigIntegerValue());

                    case BIG_DECIMAL:
                        return expected.equals(node.decimalValue());

                    case FLOAT:
                        return expected.equals(node.floatValue());

                    case DOUBLE:
                        return expected.equals(node.doubleValue());
                }
        }

        // ARRAY, OBJECT, MISSING and POJO are not supported
        return false;
    }

    @Override
    public String toString() {
        String expectedRepr;
        if (expected instanceof String)
            expectedRepr = '"' + ((String) expected) + '"';
        else
            expectedRepr = String.valueOf(expected);

        return "eq(" + expectedRepr + ")";
    }
}
