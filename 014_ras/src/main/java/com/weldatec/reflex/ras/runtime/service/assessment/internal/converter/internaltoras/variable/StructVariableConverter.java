/*
 * Converts an internal struct variable into its API form. Each member goes through the shared type
 * dispatcher under a nested conversion context, and placeholders for struct members in the
 * struct's declarative statements are then resolved. The dispatcher hands struct members back to
 * this converter, so nested structs are converted recursively, each level adding its rendered name
 * to the context prefix.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StructVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.StructMemberPlaceholderValueResolver;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StructVariableConverter extends AbstractVariableConverter<StructVariableImpl, StructVariable> {

    /**
     * Dispatcher used for every member; it also holds this converter, so the two call each other
     * for nested structs.
     */
    @Autowired
    private VariableConverter variableConverter;

    @Autowired
    private StructMemberPlaceholderValueResolver structMemberPlaceholderValueResolver;

    @Override
    protected StructVariable doConvert(StructVariableImpl variable,
                                       VariableConversionContext conversionContext) {
        Scope scope = extractScope(variable);

        // Initialize 'new' context for each children of the struct
        Collection<AssessmentVariable> members = new ArrayList<>();
        // The child prefix is this struct's name rendered against the parent prefix, so members of
        // nested structs gain one prefix segment per level; the knowledge base id and profile are
        // carried over unchanged, and the parent context is kept as the third argument.
        String prefix = renderVariableName(variable, conversionContext.getPrefix());
        VariableConversionContext context = new VariableConversionContext(
                prefix, conversionContext.getKnowledgeBaseId(),
                conversionContext, conversionContext.getProfile());

        // Members are converted in the order the value map yields them, and that order is kept in
        // the resulting member list.
        for (Variable<?> memberVariable : variable.getValue().values()) {
            AssessmentVariable convertedMemberVariable = variableConverter
                    .convert(memberVariable, context);
            members.add(convertedMemberVariable);
        }

        return new StructVariable(createAssessmentVariableId(variable.getName()), scope, variable
                .isValueSet(), new ArrayList<>(members), convertMessages(variable));
    }

    @Override
    protected void copyDeclarativeStatements(StructVariableImpl variable,
                                             StructVariable destinationEntity,
                                             VariableConversionContext conversionContext) {


        // Statements are not copied verbatim: the resolver receives them together with the struct
        // itself and the caller's context so that placeholders referring to struct members can be
        // replaced, and only the resolved collection is set on the result.
        Collection<String> declarativeStatementsWithMemberValuesResolved =
                structMemberPlaceholderValueResolver
                        .replacePlaceholdersForStructureMembers(
                                variable.getDeclarativeStatements(), variable,
                                conversionContext);

        destinationEntity.setDeclarativeStatements(
                declarativeStatementsWithMemberValuesResolved);
    }
}
