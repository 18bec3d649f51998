package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.common.Identifiable;
import com.weldatec.reflex.ras.api.common.TranslationSupport;
import com.weldatec.reflex.ras.runtime.api.variable.template.VariableTemplate;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

/**
 * The common contract for every assessment variable kind, including structuring ones that never
 * hold a value.
 */
public interface AssessmentVariable extends Identifiable, TranslationSupport, VariableTemplate {

    AssessmentVariableId getVariableId();

    /**
     * Id that is unique considering all scopes.
     */
    @Override
    String getScopedVariableId();

    @Override
    Scope getScope();

    boolean isGlobal();

    TagContainer getTags();

    boolean isOptional();

    boolean isCalculated();

    /**
     * A more specific label.
     *
     * This is optional.
     */
    Optional<String> getSubText();

    /**
     * Presents additional information to help the selection.
     *
     * This is optional.
     */
    Optional<String> getInfoText();

    Set<String> getDeclarativeStatements();

    /**
     * The default assignee of this variable.
     *
     * @return The default assignee, or {@code null} if none is set.
     */
    String getAssignedTo();

    /**
     * True exactly when getValue is present.
     */
    boolean isValueSet();

    /**
     * The value that is <em>currently</em> set for this variable, i.e. it can change at runtime. If the variable is not set, it will be empty, otherwise it reflects the
     * corresponding type of this variable.
     *
     * @return The value of the variable as the specific type.
     */
    Optional<?> getValue();

    /**
     * Gets the messages which should be displayed to the user to give additional information about the state of this variable.
     *
     * @return A collection of messages.
     */
    Collection<Message> getMessages();

}
