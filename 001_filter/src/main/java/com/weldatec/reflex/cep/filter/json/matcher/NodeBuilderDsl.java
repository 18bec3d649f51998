/*
 * Base class for matchers that can be negated by chaining .not(), which wraps the matcher itself
 * in a NotMatcher.
 */
package com.weldatec.reflex.cep.filter.json.matcher;

import com.weldatec.reflex.cep.filter.json.NodeMatcher;

public abstract class NodeBuilderDsl implements NodeMatcher {

    public NotMatcher not() {
        return new NotMatcher(this);
    }
}
