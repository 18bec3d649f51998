/*
 * Builds the matchers, actions and rules of a JSON filter through short factory calls, so that a
 * rule reads as on(matcher).then(actions) and a set of rules reads as rules(...). Path arguments
 * are dotted strings that are split into segment arrays before they reach the path matchers and
 * path actions. The optional Spring Environment is kept only to pass to property matchers.
 * Stateless matchers and actions such as isObject and remove are exposed as fields, one instance
 * per DSL object, and are used without parentheses.
 */
package com.weldatec.reflex.cep.filter.json.dsl;

import com.google.common.base.Joiner;
import com.weldatec.reflex.cep.filter.json.NodeAction;
import com.weldatec.reflex.cep.filter.json.NodeMatcher;
import com.weldatec.reflex.cep.filter.json.NodeRule;
import com.weldatec.reflex.cep.filter.json.action.ActionSequence;
import com.weldatec.reflex.cep.filter.json.action.NoAction;
import com.weldatec.reflex.cep.filter.json.action.RemoveAction;
import com.weldatec.reflex.cep.filter.json.action.RemoveFieldAction;
import com.weldatec.reflex.cep.filter.json.action.RemoveFieldWithAction;
import com.weldatec.reflex.cep.filter.json.action.RemovePathAction;
import com.weldatec.reflex.cep.filter.json.action.SetFieldAction;
import com.weldatec.reflex.cep.filter.json.action.SetPathAction;
import com.weldatec.reflex.cep.filter.json.action.StringReplaceAction;
import com.weldatec.reflex.cep.filter.json.matcher.AndMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.ContainsMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.EqualsMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.HasFieldMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.HasFieldWithMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.IsArrayEmptyMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.IsArrayMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.IsObjectMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.OrMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.PathEndsWithMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.PathMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.PathStartsWithMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.PropertyMatcher;
import com.weldatec.reflex.cep.filter.json.matcher.RegexpMatcher;

import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.Environment;

/**
 * Factory for creating {@link NodeMatcher}s, {@link NodeAction}s and {@link NodeRule}s.
 */

public class JsonFilterDsl {
    /**
     * Null when the no-argument constructor is used. property() passes it on unchanged, and the
     * resulting matcher reads from it on every match.
     */
    Environment env;
    public JsonFilterDsl(Environment env){
        this.env = env;
    }
    public JsonFilterDsl(){}
    /**
     * The dot is escaped because split takes a regex, so "foo.bar.baz" becomes ["foo", "bar",
     * "baz"]. A segment therefore cannot contain a dot.
     */
    public PathMatcher path(String path) {
        return new PathMatcher(path.split("\\."));
    }

    public PathEndsWithMatcher pathEndsWith(String path) {
        return new PathEndsWithMatcher(path.split("\\."));
    }

    public PathStartsWithMatcher pathStartsWith(String path) {
        return new PathStartsWithMatcher(path.split("\\."));
    }

    public EqualsMatcher eq(Object actual) {
        return new EqualsMatcher(actual);
    }

    public RegexpMatcher regexp(String regexp) {
        return new RegexpMatcher(regexp);
    }

    public ContainsMatcher contains(NodeMatcher elementMatcher) {
        return new ContainsMatcher(elementMatcher);
    }

    public HasFieldMatcher has(String attribute) {
        return new HasFieldMatcher(attribute);
    }

    public IsArrayEmptyMatcher isArrayEmpty(String attribute) {
        return new IsArrayEmptyMatcher(attribute);
    }

    public HasFieldWithMatcher has(String attribute, NodeMatcher fieldMatcher) {
        return new HasFieldWithMatcher(attribute, fieldMatcher);
    }

    /**
     * Needs an instance built with the Environment constructor. With the no-argument constructor,
     * matching calls getProperty on a null environment.
     */
    public PropertyMatcher property(String property, String value){
        return new PropertyMatcher(env, property,value);
    }
    public final IsObjectMatcher isObject = new IsObjectMatcher();

    public final IsArrayMatcher isArray = new IsArrayMatcher();

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list. Called with no arguments, and()
     * matches every node, because there is no matcher to reject it.
     */
    public AndMatcher and(NodeMatcher... matchers) {
        return new AndMatcher(Arrays.asList(matchers));
    }

    /**
     * Called with no arguments, or() matches no node.
     */
    public OrMatcher or(NodeMatcher... matchers) {
        return new OrMatcher(Arrays.asList(matchers));
    }

    public final RemoveAction remove = new RemoveAction();

    public RemoveFieldAction removeField(String fieldName) {
        return new RemoveFieldAction(fieldName);
    }

    public RemoveFieldWithAction removeFieldWith(NodeMatcher matcher) {
        return new RemoveFieldWithAction(matcher);
    }

    public SetPathAction setPath(String path, Object value) {
        return new SetPathAction(path.split("\\."), value);
    }

    public RemovePathAction removePath(String path) {
        return new RemovePathAction(path.split("\\."));
    }

    public SetFieldAction setField(String fieldName, Object value) {
        return new SetFieldAction(fieldName, value);
    }

    public final NoAction nothing = new NoAction();

    public StringReplaceAction replaceWith(String replacement) {
        return new StringReplaceAction(replacement);
    }

    public OnExpression on(NodeMatcher matcher) {
        return new OnExpression(matcher);
    }

    public static final class OnExpression {
        private final NodeMatcher nodeMatcher;

        public OnExpression(NodeMatcher nodeMatcher) {
            this.nodeMatcher = nodeMatcher;
        }

        /**
         * Folds the actions into a single action. No actions give NoAction, one action is used as
         * it is, and two or more become an ActionSequence that keeps the given order.
         */
        public NodeRule then(NodeAction... nodeActions) {
            NodeAction actualAction;
            if (nodeActions.length == 0)
                actualAction = new NoAction();
            else if (nodeActions.length == 1)
                actualAction = nodeActions[0];
            else
                actualAction = new ActionSequence(Arrays.asList(nodeActions));

            return new NodeRule(nodeMatcher, actualAction);
        }
    }

    public RulesHolder rules(NodeRule... nodeRules) {
        return new RulesHolder(Arrays.asList(nodeRules));
    }

    public static final class RulesHolder {
        public final List<NodeRule> rules;

        public RulesHolder(List<NodeRule> rules) {
            this.rules = rules;
        }

        @Override
        public String toString() {
            // A Joiner without skipNulls throws NullPointerException if any rule in the list is
            // null.
            return "rules(" + Joiner.on(", ").join(rules) + ")";
        }
    }
}
