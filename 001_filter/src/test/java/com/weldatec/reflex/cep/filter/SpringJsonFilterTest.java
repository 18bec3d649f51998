/*
 * Checks that rule text, evaluated by SpringJsonFilter inside a one-filter
 * ConfigurableContentFilterChain, filters a JSON tree through ContentFilterUtil.filter. The tests
 * cover placeholder resolution, removal by more than one rule, removal below a missing parent, and
 * refusal of bad rule text.
 */
package com.weldatec.reflex.cep.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.weldatec.reflex.cep.filter.json.SpringJsonFilter;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mock.env.MockEnvironment;

class SpringJsonFilterTest {

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Supplies the value for the ${hidden.type} placeholder in the first test's rules.
     */
    private final MockEnvironment environment = new MockEnvironment().withProperty("hidden.type", "internal");

    /**
     * Builds the rules from UTF-8 bytes with an empty bean factory; bad rule text already fails
     * here, as the last test shows.
     */
    private ContentFilter chain(String rules) throws Exception {
        return new ConfigurableContentFilterChain(List.of(new SpringJsonFilter(
                new ByteArrayResource(rules.getBytes(StandardCharsets.UTF_8)), environment, new DefaultListableBeanFactory())));
    }

    @Test
    void rulesFileIsAppliedToTheDocument() throws Exception {
        // The leading // line must be accepted as a comment. '${hidden.type}' resolves to
        // 'internal', so question a is removed, and questionnaire gains filtered and loses secret.
        ContentFilter filter = chain("// hides internal questions and marks the document\n"
                + "rules(\n"
                + "  on(has('type', eq('${hidden.type}'))).then(remove),\n"
                + "  on(path('questionnaire')).then(setField('filtered', true), removeField('secret'))\n"
                + ")\n");
        JsonNode in = mapper.readTree("{\"questionnaire\":{\"secret\":1,\"questions\":["
                + "{\"id\":\"a\",\"type\":\"internal\"},{\"id\":\"b\",\"type\":\"text\"}]}}");

        JsonNode out = ContentFilterUtil.filter(mapper, in, JsonNode.class, filter);

        assertEquals(mapper.readTree("{\"questionnaire\":{\"questions\":[{\"id\":\"b\",\"type\":\"text\"}],\"filtered\":true}}"), out);
        // Question a is still in the input, so filtering must leave the tree it is given
        // unchanged.
        assertFalse(in.path("questionnaire").path("questions").isEmpty(), "the input stays untouched");
    }

    @Test
    void nodeRemovedByTwoRulesIsRemovedOnce() throws Exception {
        // Question a matches both remove rules and meta.secret is named twice. The expected output
        // keeps b and meta.open, so a second removal must not take out a neighbouring node.
        ContentFilter filter = chain("rules(\n"
                + "  on(has('type', eq('internal'))).then(remove),\n"
                + "  on(has('id', eq('a'))).then(remove),\n"
                + "  on(path('meta.secret')).then(remove),\n"
                + "  on(path('meta.secret')).then(remove)\n"
                + ")\n");
        JsonNode in = mapper.readTree("{\"meta\":{\"secret\":1,\"open\":2},\"questions\":["
                + "{\"id\":\"a\",\"type\":\"internal\"},{\"id\":\"b\",\"type\":\"text\"}]}");

        JsonNode out = ContentFilterUtil.filter(mapper, in, JsonNode.class, filter);

        assertEquals(mapper.readTree("{\"meta\":{\"open\":2},\"questions\":[{\"id\":\"b\",\"type\":\"text\"}]}"), out);
    }

    @Test
    void pathRemovedBelowAMissingParentLeavesTheDocumentUnchanged() throws Exception {
        // meta exists but holds no cep, so removePath has no parent to remove from and the output
        // must equal the input.
        ContentFilter filter = chain("rules(on(path('meta')).then(removePath('cep.permissions')))\n");
        JsonNode in = mapper.readTree("{\"meta\":{\"ras\":1}}");

        JsonNode out = ContentFilterUtil.filter(mapper, in, JsonNode.class, filter);

        assertEquals(in, out);
    }

    @Test
    void rulesThatDoNotEvaluateToRulesAreRefused() {
        // A bare path expression is not a rules value and the second text is cut off; both are
        // refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> chain("path('a')"));
        assertThrows(IllegalArgumentException.class, () -> chain("rules(on(path('a')).then("));
    }
}
