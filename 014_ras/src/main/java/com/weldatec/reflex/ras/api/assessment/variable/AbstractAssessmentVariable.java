/*
 * Holds the state every assessment variable shares: its identifier, scope, optional flag, tags,
 * display texts, declarative statements, default assignee and messages. Subclasses supply the
 * value and the calculated flag. The constructor fixes identity, scope and messages, and the other
 * properties are filled in afterwards through setters that need no particular order. Tags go into
 * a container that collects values per tag name; a tag whose values for that name disagree is only
 * logged at debug level. The scoped id joins scope id and variable id with a dot, unless the scope
 * is global or the variable is a label.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.common.BasicIdentifiable;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAssessmentVariable extends BasicIdentifiable implements AssessmentVariable {

    private final static Logger LOG = LoggerFactory.getLogger(AbstractAssessmentVariable.class);

    private final Scope scope;
    private final AssessmentVariableId assessmentVariableId;
    private boolean optional;
    private final TagContainerImpl tagContainer;

    //multilingual support
    private String label;
    private String helpText;
    private String subText;
    private String infoText;

    /**
     * TreeSet keeps the statements sorted and without duplicates; the getter returns this live
     * set, so callers can change it.
     */
    private final Set<String> declarativeStatements = new TreeSet<>();

    /**
     * Null until setAssignedToDefault is called; that setter rejects null and empty strings, so
     * once set the value cannot be cleared again.
     */
    private String assignedToDefault;

    // List of Messages for this variable
    private final Collection<Message> messages;

    protected AbstractAssessmentVariable(final AssessmentVariableId id, final Scope scope, final Collection<Message> messages) {
        // The base identifier is the plain variable id taken from the assessment id, so a null id
        // fails here with a NullPointerException before the scope check runs.
        super(id.getVariableId());
        // A null scope gives IllegalArgumentException, while a null message collection below gives
        // NullPointerException, so callers see two different exception types.
        if (scope == null) {
            throw new IllegalArgumentException("Scope must not be null.");
        }

        assessmentVariableId = id;
        this.scope = scope;
        tagContainer = new TagContainerImpl();
        this.messages = Objects.requireNonNull(messages);
    }

    @Override
    public Collection<Message> getMessages() {
        return messages;
    }

    @Override
    public AssessmentVariableId getVariableId() {
        return assessmentVariableId;
    }

    @Override
    public String getScopedVariableId() {
        // label variables carry an already scoped id
        if (this instanceof LabelVariable) {
            return ((LabelVariable) this).getUniqueLabelId();
        }

        if (getScope().getScopeType().equals(Scope.ScopeType.GLOBAL)) {
            return getId();
        } else {
            return getScope().getId().get() + "." + getId();
        }
    }

    public void addTag(final Tag tag) {
        // The tag is stored before its values are checked, so a conflicting tag is still kept and
        // the check only logs.
        tagContainer.addTag(Objects.requireNonNull(tag, "Tag must not be null."));

        // Tags with no value or an empty value skip the consistency check.
        if (!Strings.isNullOrEmpty(tag.getValue().orNull())) {
            final Set<String> values = tagContainer.getTagValues(tag.getName());
            // A second distinct value under one name, e.g. 'a' and then 'b' for the same tag,
            // makes the set hold two entries and triggers the debug message.
            if (values.size() > 1) {
                LOG.debug("AssessmentVariable '{}' is tagged with different, inconsistent values for tag '{}'. Actual tag values are: '{}'. "
                        + "This may be caused by inconsistent tag usage in the KnowledgeBase.", getScopedVariableId(), tag.getName(), values);
            }
        }
    }

    public void addTag(final String name, final String value, final boolean inherited, final Unit unit) {
        addTag(new TagImpl(name, value, inherited, unit));
    }

    @Override
    public TagContainer getTags() {
        return tagContainer;
    }

    @Override
    public boolean isGlobal() {
        return scope.getScopeType().equals(Scope.ScopeType.GLOBAL);
    }

    @Override
    public Scope getScope() {
        return scope;
    }

    @Override
    public boolean isOptional() {
        return optional;
    }

    public void setOptional(final boolean optional) {
        this.optional = optional;
    }

    @Override
    public String toString() {
        return "AssessmentVariable [scope=" + scope + ", id=" + assessmentVariableId + ", type=" + this.getClass().getName() + "]";
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    @Override
    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(final String helpText) {
        this.helpText = helpText;
    }

    @Override
    public Optional<String> getSubText() {
        return Optional.ofNullable(subText);
    }

    public void setSubText(final String subText) {
        this.subText = subText;
    }

    @Override
    public Optional<String> getInfoText() {
        return Optional.ofNullable(infoText);
    }

    public void setInfoText(final String infoText) {
        this.infoText = infoText;
    }

    @Override
    public Set<String> getDeclarativeStatements() {
        return declarativeStatements;
    }

    public void setDeclarativeStatements(final Collection<String> declarativeStatementsToSet) {
        // Clearing first makes this a replace, not a merge; a null argument throws only after the
        // old statements are already gone.
        declarativeStatements.clear();
        declarativeStatements.addAll(declarativeStatementsToSet);
    }

    @Override
    public String getAssignedTo() {
        return assignedToDefault;
    }

    public void setAssignedToDefault(final String assignedToDefault) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(assignedToDefault), "assignedToDefault must have a proper value");
        this.assignedToDefault = assignedToDefault;
    }

    @Override
    public boolean isValueSet() {
        // Depends on each subclass's getValue, so variables whose getValue is always empty report
        // false here.
        return getValue().isPresent();
    }
}
