/*
 * Converts an internal engine variable into its API assessment variable. convert is final: it lets
 * the subclass build the type-specific object in doConvert, then sets the properties every
 * variable shares. Those are the optional flag, the assigned-to default, the declarative
 * statements, and the label, help, sub and info texts. The scope, id, name and message helpers are
 * meant to be called from doConvert implementations.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.MessageImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractVariableConverter<S extends Variable<?>, T extends AbstractAssessmentVariable>
        extends AbstractEntityConverter<S, T, VariableConversionContext> {

    /**
     * Injected by Spring into the field; convert passes it to a new VariableAssignedToGenerator on
     * every call.
     */
    @Autowired
    private RasCoreProperties rasCoreProperties;

    /**
     * Extracts the variables scope from the given internal variable.
     */
    protected Scope extractScope(Variable<?> variable) {
        // A null scope throws NullPointerException at equals. FACTOR and PRODUCT read the name of
        // the variable's context, so those variables need a non-null context. Any other scope
        // value throws IllegalStateException without a message.
        com.weldatec.reflex.ras.internalapi.assessment.variable.Variable.Scope varscope = variable
                .getScope();
        if (varscope.equals(com.weldatec.reflex.ras.internalapi.assessment.variable.Variable.Scope.GLOBAL)) {
            return Scope.global();
        } else if (varscope
                .equals(com.weldatec.reflex.ras.internalapi.assessment.variable.Variable.Scope.FACTOR)) {
            // scope context is a name of an assessment factor
            return Scope.assessmentFactor(variable.getContext().getName());
        } else if (varscope
                .equals(com.weldatec.reflex.ras.internalapi.assessment.variable.Variable.Scope.PRODUCT)) {
            // scope context is a name of an insurance product
            return Scope.insuranceProduct(variable.getContext().getName());
        } else {
            throw new IllegalStateException();
        }
    }

    protected AssessmentVariableId createAssessmentVariableId(String variableId) {
        return new AssessmentVariableId(variableId);
    }

    /**
     * Performes the conversion. Delegates to {@linkplain #doConvert(Variable,
     * VariableConversionContext)} to apply variable specific business logic.
     */
    @Override
    public final T convert(S variable, VariableConversionContext context) {
        // doConvert runs first so the shared setters below act on the subclass-built object. Any
        // value doConvert set for these shared properties is overwritten here.
        T destinationEntity = doConvert(variable, context);
        destinationEntity.setOptional(variable.isOptional());
        destinationEntity.setAssignedToDefault(
                new VariableAssignedToGenerator(rasCoreProperties).getAssignedToDefault(variable));

        // This is an overridable hook; the default passes the variable's declarative statements to
        // the destination unchanged.
        copyDeclarativeStatements(variable, destinationEntity, context);

        destinationEntity.setLabel(variable.getLabel());
        destinationEntity.setHelpText(variable.getHelptext());
        destinationEntity.setSubText(variable.getSubtext());
        destinationEntity.setInfoText(variable.getInfotext());

        return destinationEntity;
    }

    protected void copyDeclarativeStatements(S variable, T destinationEntity, VariableConversionContext conversionContext) {
        destinationEntity.setDeclarativeStatements(variable.getDeclarativeStatements());
    }

    /**
     * Does the business logic of the conversion.
     *
     * @param internalVariable The {@link Variable} to convert.
     * @param conversionContext The {@link VariableConversionContext} for the current conversion.
     * @return The converted
     * {@link com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable}.
     */
    protected abstract T doConvert(S internalVariable, VariableConversionContext conversionContext);

    /**
     * With prefix "address" and name "street" this yields "address.street"; with a null prefix
     * just "street"; an empty prefix gives ".street".
     */
    protected String renderVariableName(Variable<?> variable, String prefix) {
        StringBuilder builder = new StringBuilder();
        if (prefix != null) {
            builder.append(prefix).append(".");
        }
        builder.append(variable.getName());
        return builder.toString();
    }

    protected final Collection<Message> convertMessages(S internalVariable) {
        // Produces one API message per internal message, in the order the internal collection
        // streams them.
        return internalVariable.getMessages().stream().<Message>map(this::convertMessage).collect(Collectors.toList());
    }

    private MessageImpl convertMessage(com.weldatec.reflex.ras.internalapi.assessment.messages.Message message) {
        // Types are matched by enum constant name. An internal type with no API constant of the
        // same name makes valueOf throw IllegalArgumentException. An absent member becomes null
        // through orNull.
        Message.Type type = Message.Type.valueOf(message.getType().name());

        return new MessageImpl(type, message.getKey().toString(), message.getLabel(), message.getSubject(), message.getMember().orNull());
    }
}
