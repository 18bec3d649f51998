/*
 * Holds one required variable, fixed by a scope, a name and two flags at build time, plus a set of
 * tags that grows afterwards. Instances come only from the nested Builder, which rejects a missing
 * scope or name. Tags are then added one at a time through instantiateTag, each converted from a
 * TagFact into a TagImpl.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.RequireBuilder;
import com.weldatec.reflex.ras.internalapi.assessment.ScopedVariableId;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

final public class DroolsRequire implements Require {
    private final AssessmentVariableContext scope;
    private final String name;
    private final boolean optional;
    private final boolean forceQuestion;
    /**
     * The set keeps insertion order, so getTags lists tags in the order they were instantiated and
     * holds one copy of tags that TagImpl considers equal.
     */
    private final Set<Tag> instantiatedTags = new LinkedHashSet<>();

    /**
     * Private so that every instance passes the null checks in Builder.build.
     */
    private DroolsRequire(final AssessmentVariableContext variableScope, final String variableName,
            boolean optional, boolean forceQuestion) {
        this.name = variableName;
        this.scope = variableScope;
        this.optional = optional;
        this.forceQuestion = forceQuestion;
    }

    @Override
    public AssessmentVariableContext getScope() {
        return scope;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getScopedId() {
        return new ScopedVariableId(scope, name).toString();
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isEnforceQuestion() {
        return forceQuestion;
    }

    public void instantiateTag(TagFact tagFact) {
        TagImpl tag;
        // A TagFact that carries a value becomes a valued TagImpl, and one without a value uses
        // the value-less constructor. Name, inherited flag and context are kept either way.
        if (tagFact.getValue().isPresent()) {
            tag = new TagImpl(tagFact.getName(), tagFact.getValue().get(), tagFact.isInherited(),
                    tagFact.getContext());
        } else {
            tag = new TagImpl(tagFact.getName(), tagFact.isInherited(), tagFact.getContext());
        }
        instantiatedTags.add(tag);
    }

    @Override
    public Set<Tag> getTags() {
        // Returns the internal set itself, so tags added later by instantiateTag also show through
        // a reference obtained earlier.
        return instantiatedTags;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DroolsRequire other = (DroolsRequire) obj;
        // Tags are not compared, so two requires with different tags still count as equal.
        // hashCode uses the same four fields, which keeps the two methods consistent.
        return Objects.equals(scope, other.scope) && Objects.equals(name, other.name)
                && Objects.equals(optional, other.optional) && Objects.equals(forceQuestion, other.forceQuestion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scope, name, optional, forceQuestion);
    }

    @Override
    public String toString() {
        // Only scope and name are printed, giving for example "DroolsRequire[scope=X, name=age]".
        // The flags and tags are left out.
        return new StringJoiner(", ", DroolsRequire.class.getSimpleName() + "[", "]").add("scope=" + scope)
                .add("name=" + name).toString();
    }

    public static final class Builder implements RequireBuilder {
        private AssessmentVariableContext scope;
        private String name;
        /**
         * Both flags stay false unless their setters are called.
         */
        private boolean optional;
        private boolean forceQuestion;

        @Override
        public RequireBuilder withVariable(final AssessmentVariableContext variableScope,
                final String variableName) {
            this.scope = variableScope;
            this.name = variableName;
            return this;
        }

        @Override
        public RequireBuilder withOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        @Override
        public RequireBuilder withForceQuestion(boolean forceQuestion) {
            this.forceQuestion = forceQuestion;
            return this;
        }

        @Override
        public Require build() {
            // Throws NullPointerException with this message when withVariable was never called or
            // was passed null.
            Objects.requireNonNull(scope, "scope must be set to instantiate require");
            Objects.requireNonNull(name, "name must be set to instantiate require");
            return new DroolsRequire(scope, name, optional, forceQuestion);
        }
    }
}
