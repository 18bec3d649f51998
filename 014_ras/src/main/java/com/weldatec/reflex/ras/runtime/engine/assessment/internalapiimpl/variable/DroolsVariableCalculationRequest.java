package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.base.Objects;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.VariableCalculationRequest;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.TagImpl;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Variable Answer Request contains the information which Variable should be converted into an Answer to the Client.
 */
public class DroolsVariableCalculationRequest implements VariableCalculationRequest {

    /** Current scope of the assessment */
    private final AssessmentVariableContext scope;
    /**
     * The variable name is not part of equals or hashCode, so two requests for different variables
     * from the same parent compare equal.
     */
    private final String name;
    private final boolean returnToClients;
    private final boolean optional;

    /**
     * Insertion order is kept, so tags come back in the order they were instantiated; an equal tag
     * is not added twice.
     */
    private final Set<Tag> instantiatedTags = new LinkedHashSet<>();

    private final VariableGraphContext parentContext;
    private final VariableGraphNode parentNode;

    private final String parentPrefix;
    private final boolean forceQuestion;

    /**
     * Creates a new variable calculation request with the given parameters.
     * 
     * @param scope
     *            Current scope of the assessment
     * @param name
     *            Name/Id of the variable
     * @param returnToClients
     *            The value should be returned to the clients
     * @param optional
     *            Whether this variable is optional for the terminology
     * @param parentContext
     *            Context of the factor calculating this variable.
     * @param parentNode
     *            Node of the factor calculating this variable.
     * @param parentPrefix
     *            Prefix of the calculating factor.
     * @param forceQuestion
     *            Whether the calculation of this variable request should force generating a question.
     */
    public DroolsVariableCalculationRequest(AssessmentVariableContext scope, String name, boolean returnToClients,
            boolean optional, VariableGraphContext parentContext, VariableGraphNode parentNode, String parentPrefix,
            boolean forceQuestion) {
        // The scope is not checked here, but getScopedId dereferences it, so a null scope fails
        // only when the id is built.
        super();
        this.scope = scope;
        this.name = name;
        this.returnToClients = returnToClients;
        this.optional = optional;
        this.parentContext = parentContext;
        this.parentNode = parentNode;
        this.parentPrefix = parentPrefix;
        this.forceQuestion = forceQuestion;
    }

    /**
     * @return The context of the factor calculating this variable.
     */
    public VariableGraphContext getParentContext() {
        return parentContext;
    }

    /**
     * @return The node the parent context belongs to.
     */
    public VariableGraphNode getParentNode() {
        return parentNode;
    }

    /**
     * @return The prefix under which the variable has been required.
     */
    public String getParentPrefix() {
        return parentPrefix;
    }

    /**
     * @return Whether the calculation of this variable request should force generating a question.
     */
    public boolean isForceQuestion() {
        return forceQuestion;
    }

    /**
     * @return Current scope of the assessment
     */
    public AssessmentVariableContext getScope() {
        return scope;
    }

    /**
     * @return Name/Id of the variable
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean isReturnVariable() {
        return returnToClients;
    }

    /**
     * @return Whether this variable is optional
     */
    public boolean isOptional() {
        return optional;
    }

    /**
     * @return Gets the scoped variable id.
     */
    @Override
    public String getScopedId() {
        StringBuilder scopedVariableId = new StringBuilder();
        // Global variables are identified by name alone; any other scope prefixes its name and a
        // dot, e.g. scope "insured" and name "dob" give "insured.dob".
        if (scope.getScope() != Variable.Scope.GLOBAL) {
            scopedVariableId.append(scope.getName()).append(".");
        }
        scopedVariableId.append(name);
        return scopedVariableId.toString();
    }

    /**
     * Instantiates a tag, making it available to the request.
     * 
     * @param tagFact
     *            Tag fact from which an instance shall be created.
     */
    public void instantiateTag(TagFact tagFact) {
        TagImpl tag;
        // A tag fact with a value keeps it; one without becomes a tag that carries only name,
        // inheritance flag and context.
        if (tagFact.getValue().isPresent()) {
            tag = new TagImpl(tagFact.getName(), tagFact.getValue().get(), tagFact.isInherited(), tagFact.getContext());
        } else {
            tag = new TagImpl(tagFact.getName(), tagFact.isInherited(), tagFact.getContext());
        }
        instantiatedTags.add(tag);
    }

    public Set<Tag> getTags() {
        // The live set is returned, so callers adding to it change the request's tags.
        return instantiatedTags;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DroolsVariableCalculationRequest other = (DroolsVariableCalculationRequest) obj;
        // Equality covers only the parent context, node, prefix and force flag; scope, name,
        // return and optional flags and tags are ignored, which matters when requests are kept in
        // sets or maps.
        return Objects.equal(parentContext, other.parentContext) && Objects.equal(parentNode, other.parentNode)
                && Objects.equal(parentPrefix, other.parentPrefix) && Objects.equal(forceQuestion, other.forceQuestion);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals so the two stay consistent.
        return Objects.hashCode(parentContext, parentNode, parentPrefix, forceQuestion);
    }

}
