/*
 * Turns an engine list variable into the API list variable by converting its prototype and each
 * element through the shared VariableConverter. Nested names come from rendering the list's own
 * name onto the incoming prefix and passing that down in a child context, which also keeps the
 * knowledge base id, the profile and the original context as parent. Declarative statements are
 * copied in a separate step: for a list whose prototype is a structure, each statement's
 * placeholders are resolved once per element and the results are merged. Size constraints are
 * moved into a ListVariableConstraintsImpl.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.google.common.collect.ImmutableSet;
import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.StructMemberPlaceholderValueResolver;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converter for {@link ListVariable}.
 */
@Component
public class ListVariableConverter
        extends AbstractVariableConverter<ListVariable, com.weldatec.reflex.ras.api.assessment.variable.ListVariable> {

    @Autowired
    private VariableConverter variableConverter;
    @Autowired
    private StructMemberPlaceholderValueResolver structMemberPlaceholderValueResolver;

    @Override
    protected com.weldatec.reflex.ras.api.assessment.variable.ListVariable doConvert(ListVariable variable,
            VariableConversionContext conversionContext) {
        final Scope scope = this.extractScope(variable);
        final String id = variable.getName();
        final AssessmentVariableId variableId = this.createAssessmentVariableId(id);
        final Variable<?> prototype = variable.getPrototype();

        // The child context carries the list's rendered name as its prefix and the incoming
        // context as its parent, so the prototype and all elements are named beneath this list.
        String prefix = renderVariableName(variable, conversionContext.getPrefix());
        VariableConversionContext context = new VariableConversionContext(
                prefix,
                conversionContext.getKnowledgeBaseId(),
                conversionContext,
                conversionContext.getProfile());
        AssessmentVariable rasApiPrototype = variableConverter.convert(prototype, context);
        List<AssessmentVariable> actualElements = new LinkedList<>();

        // Elements are converted in the order the engine list yields them, and the LinkedList
        // keeps that order in the API list.
        for (Variable<?> listElement : variable.getValue()) {
            AssessmentVariable elementVariable = variableConverter.convert(listElement, context);
            actualElements.add(elementVariable);
        }

        return new com.weldatec.reflex.ras.api.assessment.variable.ListVariable(
                variableId,
                scope,
                rasApiPrototype,
                this.convertConstraints(variable.getConstraints()),
                actualElements,
                convertMessages(variable));
    }

    @Override
    protected void copyDeclarativeStatements(ListVariable sourceVariable,
            com.weldatec.reflex.ras.api.assessment.variable.ListVariable destinationEntity,
            VariableConversionContext conversionContext) {
        Variable<?> prototype = sourceVariable.getPrototype();
        Collection<String> declarativeStatements = sourceVariable.getDeclarativeStatements();
        Set<String> statementsWithReplacedPlaceholders = this
                .replacePlaceholders(
                        declarativeStatements,
                        sourceVariable.getValue(),
                        prototype,
                        conversionContext);

        destinationEntity.setDeclarativeStatements(statementsWithReplacedPlaceholders);

    }

    private Set<String> replacePlaceholders(Collection<String> declarativeStatements,
            Iterable<Variable<?>> elements,
            Variable<?> prototype,
            VariableConversionContext conversionContext) {
        // A prototype that is not a structure leaves the statements as they are, except that the
        // immutable set copy drops duplicates. With a structure prototype, every element is cast
        // to StructVariable, so an element of another type fails with ClassCastException. Each
        // element's resolved statements are merged into one set, so two elements that yield the
        // same text keep only one copy, and an empty list yields no statements at all.
        if (!(prototype instanceof StructVariable)) {
            return ImmutableSet.copyOf(declarativeStatements);
        } else {
            return StreamSupport.stream(elements.spliterator(), false)
                    .flatMap(input -> this.structMemberPlaceholderValueResolver.replacePlaceholdersForStructureMembers(
                            declarativeStatements,
                            (StructVariable) input,
                            conversionContext).stream())
                    .collect(Collectors.toSet());
        }
    }

    /**
     * A null internal object gives empty constraints. A size that is present without its violation
     * message makes orElseThrow throw NoSuchElementException, so the engine must supply the two
     * together. For example, a minimum of 1 with a message and no maximum yields getMinSize of 1
     * and an empty getMaxSize.
     */
    protected ListVariableConstraints convertConstraints(
            com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints internal) {
        ListVariableConstraintsImpl.Builder builder = ListVariableConstraintsImpl.create();
        if (internal != null) {
            internal.getMinSize().ifPresent(
                    min -> builder.withMinSize(min, internal.getMinSizeViolationMessage().orElseThrow()));
            internal.getMaxSize().ifPresent(
                    max -> builder.withMaxSize(max, internal.getMaxSizeViolationMessage().orElseThrow()));
        }
        return builder.build();
    }

}
