/*
 * Fills the placeholders in declarative statement texts with the values of a struct variable's
 * members. For each statement it extracts the placeholder names and resolves each one to a member
 * value, where dotted names walk into nested structs. It builds a TranslationPlaceholder only for
 * the names that resolve, and hands these to PlaceholderService for substitution. Values go
 * through the injected VariableFormatter when it supports the variable. Otherwise they follow
 * type-specific rules for boolean, selection and factor-search variables, and any other type
 * raises UnsupportedOperationException.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderIdImpl;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.VariableFormatter;
import com.weldatec.reflex.ras.runtime.service.language.internal.PlaceholderService;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StructMemberPlaceholderValueResolver {

    @Autowired
    private VariableFormatter formatter;

    /**
     * Results are collected into a Set, so statements that become identical after substitution
     * collapse into one, and the input order is not kept.
     */
    public Collection<String> replacePlaceholdersForStructureMembers(Collection<String> declarativeStatements, StructVariable variable, VariableConversionContext conversionContext) {
        return declarativeStatements.stream()
                .map(fillPlaceholdersWithValues(variable, conversionContext))
                .collect(Collectors.toSet());
    }

    private Function<String,String> fillPlaceholdersWithValues(StructVariable variable, VariableConversionContext conversionContext) {
        return declarativeStatement -> {
            Set<String> extractedPlaceholders = PlaceholderService.extractPlaceholders(declarativeStatement);
            // Names that match no member resolve to empty and are filtered out, so no replacement
            // value is passed for them.
            TranslationPlaceholder[] translationPlaceholders = extractedPlaceholders.stream()
                    .map(toPlaceholdersWithValues(variable, conversionContext))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .toArray(TranslationPlaceholder[]::new);
            return PlaceholderService.replacePlaceholders(declarativeStatement, translationPlaceholders);
        };
    }

    private Function<String,Optional<TranslationPlaceholder>> toPlaceholdersWithValues(StructVariable variable, VariableConversionContext conversionContext) {
        return placeholderName -> getPlaceholderReplacementValueOfStructureMember(variable, placeholderName, conversionContext).map(createPlaceholderWithValue(placeholderName));
    }

    private Optional<String> getPlaceholderReplacementValueOfStructureMember(StructVariable struct, String placeholder, VariableConversionContext conversionContext) {
        // A limit of 2 splits only at the first dot, so "address.city.name" gives "address" and
        // "city.name", and the rest is resolved one level at a time by recursion.
        String[] placeholderPathParts = placeholder.split("\\.", 2);
        // findAny means that if several members share a name, any one of them may be chosen.
        Optional<Variable<?>> selectedMember = struct.getValue().values()
                .stream()
                .filter(matchName(placeholderPathParts[0]))
                .findAny();
        if (!selectedMember.isPresent()) {
            return Optional.empty();
        }
        if(placeholderPathParts.length == 2) {
            // The cast requires a member reached through a dotted path to be a StructVariable
            // itself; any other type throws ClassCastException.
            return getPlaceholderReplacementValueOfStructureMember((StructVariable) selectedMember.get(), placeholderPathParts[1], conversionContext);
        } else {
            // An unset member becomes an empty string, so its placeholder is still replaced rather
            // than skipped.
            if (!selectedMember.get().isValueSet()) {
               return Optional.of("");
            }
            return selectedMember
                    .map(formatPlaceholderValue(conversionContext));
        }
    }

    private Function<String,TranslationPlaceholder> createPlaceholderWithValue(String placeholderName) {
        return value -> new TranslationPlaceholderImpl(new TranslationPlaceholderIdImpl(placeholderName), value);
    }

    private Function<Variable<?>,String> formatPlaceholderValue(VariableConversionContext conversionContext) {
        return new Function<Variable<?>, String>() {
            @Override
            public String apply(Variable<?> input) {
                // The formatter is checked before the type tests, so it wins for any variable it
                // supports.
                if (formatter.isFormattingSupported(input)) {
                    return formatWithFormatter(input);
                }

                if (input instanceof BooleanVariable) {
                    return formatBoolean((BooleanVariable) input);
                } else if (input instanceof MultipleSelectionVariable) {
                    return formatMultipleSelection((MultipleSelectionVariable) input);
                } else if (input instanceof SingleSelectionVariable) {
                    return formatSingleSelection((SingleSelectionVariable) input);
                } else if (input instanceof AssessmentFactorSearchVariable) {
                    return formatAssessmentFactorSearch((AssessmentFactorSearchVariable) input);
                } else {
                    // Any other variable type ends up here, and the exception aborts the stream
                    // for the whole statement collection.
                    throw new UnsupportedOperationException("Variable type" + input.getClass() + " not supported for filling out the placeholder");
                }
            }

            private String formatAssessmentFactorSearch(AssessmentFactorSearchVariable input) {
                Collection<String> assessmentFactorNames = new LinkedList<>();
                // Labels are joined in the value's iteration order; an empty value gives an empty
                // string.
                for(final AssessmentFactorReference reference : input.getValue()) {
                    assessmentFactorNames.add(reference.getLabel());
                }
                return String.join(", ",assessmentFactorNames);
            }

            private String formatSingleSelection(SingleSelectionVariable singleSelectionVariable) {
                // Picks the option whose id equals the selected value and translates it; if no
                // option matches, get() throws NoSuchElementException.
                return singleSelectionVariable.getOptions().stream()
                        .filter(input -> singleSelectionVariable.getValue().equals((input.getId())))
                        .findFirst()
                        .map(input -> TranslationService.translate(conversionContext.getLanguage().toString(), input))
                        .get();
            }

            private String formatMultipleSelection(MultipleSelectionVariable multiSelect) {
                // Selected options keep the order of the option list, not the order of selection;
                // if none match, the result is an empty string.
                return multiSelect.getOptions().stream()
                        .filter(input -> multiSelect.getValue().contains((input.getId())))
                        .map(input -> TranslationService.translate(conversionContext.getLanguage().toString(), input))
                        .collect(Collectors.joining(", "));
            }

            private String formatBoolean(BooleanVariable booleanVariable) {
                return booleanVariable.getValue() ? booleanVariable.getTrueLabel() : booleanVariable.getFalseLabel();
            }

            private String formatWithFormatter(Variable<?> input) {
                return formatter.format(
                        input,
                        conversionContext.getLanguage(),
                        new KnowledgeBaseFormatProvider(conversionContext.getKnowledgeBaseDescriptor())
                );
            }

        };
    }

    private Predicate<Variable<?>> matchName(final String name) {
        // The match is exact and case-sensitive against the member's own name, not the full dotted
        // path.
        return input -> input.getName().equals(name);
    }

}
