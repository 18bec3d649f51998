/*
 * Builds a content filter from a rules file: the text is read as UTF-8, line comments are
 * stripped, ${...} placeholders are resolved from the Environment, and the result is evaluated as
 * one Spring expression against a JsonFilterDsl root object, which must yield a RulesHolder. Its
 * rules feed a JsonFilter that does all later processing.
 */
package com.weldatec.reflex.cep.filter.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.MoreObjects;
import com.google.common.io.CharStreams;
import com.weldatec.reflex.cep.filter.ContentFilter;
import com.weldatec.reflex.cep.filter.json.dsl.JsonFilterDsl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.SpelParseException;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * ContentFilter implementation based on JsonFilterDsl. See {@link com.weldatec.reflex.cep.filter.json com.weldatec.reflex.cep.filter.json} for more
 * information.
 *
 */
public class SpringJsonFilter implements ContentFilter {
    private final JsonFilterDsl dsl;
    private final StandardEvaluationContext evaluationContext = new StandardEvaluationContext();
    private final JsonFilter jsonFilter;

    public SpringJsonFilter(Resource rulesFile, Environment environnment, BeanFactory beanFactory) throws IOException {
        evaluationContext.setBeanResolver(new BeanFactoryResolver(beanFactory));

        ExpressionParser parser = new SpelExpressionParser();

        String rules = CharStreams.toString(new InputStreamReader(rulesFile.getInputStream(), Charset.forName("UTF-8")));
        // strips "//" line comments that contain no double quote
        String rulesWithoutComments = rules.replaceAll("//[^\"\n]*\n", "\n");

        // Comments are removed first, so placeholders inside them need not resolve; an
        // unresolvable placeholder elsewhere makes construction fail.
        String rulesWithResolvedProperties = environnment.resolveRequiredPlaceholders(rulesWithoutComments);

        dsl = new JsonFilterDsl(environnment);
        JsonFilterDsl.RulesHolder parsedRules;
        try {
            // Parse and evaluation errors both become IllegalArgumentException carrying the full
            // resolved rule text, so a bad rules file stops construction.
            parsedRules = parser.parseExpression(rulesWithResolvedProperties).getValue(
                    evaluationContext, dsl, JsonFilterDsl.RulesHolder.class);
        } catch (SpelParseException e) {
            throw new IllegalArgumentException("Could not parse expression \"" + rulesWithResolvedProperties + "\": " + e.toDetailedString(), e);
        } catch (EvaluationException e) {
            throw new IllegalArgumentException("An expression does not evaluate to a NodeRule: " + e.getMessage() + ". The failing expression is: \"" + rulesWithResolvedProperties + "\"", e);
        }
        jsonFilter = new JsonFilter(parsedRules.rules);
    }

    @Override
    public JsonNode process(JsonNode content) {
        // The caller's tree is left unchanged, and a filtered copy is returned.
        return jsonFilter.process(content);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dsl", dsl)
                .add("evaluationContext", evaluationContext)
                .add("jsonFilter", jsonFilter)
                .toString();
    }
}
