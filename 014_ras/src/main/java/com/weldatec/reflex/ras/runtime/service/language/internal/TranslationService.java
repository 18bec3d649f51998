/*
 * Turns assessment master data into translated text for one language. translate picks a main or
 * default template and fills in its placeholders. getDeclarativeStatements chooses a strategy from
 * the variable's data type class through TranslationResolver and returns zero or more declarative
 * statements. Statements come from a multimap of descriptors keyed by language. Selection types
 * pick descriptors whose sub key equals an answer value, while other types use the first
 * descriptor and fill placeholders through PlaceholderService.
 */
package com.weldatec.reflex.ras.runtime.service.language.internal;

import com.google.common.collect.Multimap;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.DeclarativeStatementDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorSearchDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.KeyDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class TranslationService {

    /**
     * Each resolver holds one of these. Given the data type, language, descriptors by language and
     * placeholders, it returns the finished statements, possibly none.
     */
    interface TranslationStrategy {

        Collection<String> translate(AbstractDataTypeDescriptor dataType, String language, Multimap<String, DeclarativeStatementDescriptor> translations, TranslationPlaceholder... placeHolders);
    }

    /**
     * Maps data type descriptor classes to strategies. Factor, key and list types yield no
     * statements, and search yields one per answer. Boolean and single selection yield the
     * statement for the chosen option, and multi selection yields one per selected option.
     * Anything unmatched uses DEFAULT_RESOLVER.
     */
    enum TranslationResolver {
        ASSESSMENT_FACTOR(AssessmentFactorDataTypeDescriptor.class, (dataType, language, translations, placeHolders) -> Collections.emptyList()),
        KEY(KeyDataTypeDescriptor.class, (dataType, language, translations, placeHolders) -> Collections.emptyList()),
        SEARCH(AssessmentFactorSearchDataTypeDescriptor.class, (dataType, language, translations, placeHolders) -> translateDeclarativeStatementForEachGivenAnswer(language, translations, placeHolders)),
        BOOLEAN(BooleanDataTypeDescriptor.class, (dataType, language, translations, placeHolders) -> translateDeclarativeStatementForSelectionOption(language, translations, placeHolders)),
        /**
         * The descriptor must report single or multi selection; otherwise an IllegalStateException
         * is thrown instead of returning an empty result.
         */
        SELECTION(SelectionDataTypeDescriptor.class, (dataType, language, translations, placeHolders) -> {
            final SelectionDataTypeDescriptor selectionDataTypeDescriptor = (SelectionDataTypeDescriptor) dataType;
            if (selectionDataTypeDescriptor.isSingleSelection()) {
                return translateDeclarativeStatementForSelectionOption(language, translations, placeHolders);
            }
            else if (selectionDataTypeDescriptor.isMultiSelection()) {
                return translateDeclarativeStatementForMultiSelectionOption(language, translations, placeHolders);
            }
            else
                throw new IllegalStateException("Selection type must either be single or multi selection");
        }),
        LIST(ListDataTypeDescriptor.class, (dataType, language, translations, placeHolders) -> Collections.emptyList()),
        //all other types
        DEFAULT_RESOLVER(null, (dataType, language, translations, placeHolders) -> translateSingleDeclarativeStatement(language, translations, placeHolders));


        /**
         * This is null only for DEFAULT_RESOLVER, which keeps it out of the class search in
         * getResolver.
         */
        private final Class<? extends AbstractDataTypeDescriptor> dataTypeDescriptor;
        private final TranslationStrategy strategy;

        /**
         * Maps the exact runtime class of a data type to its resolver and is filled lazily by
         * getResolver. The concurrent map allows callers on several threads to read and fill it.
         */
        private static final Map<Class<? extends AbstractDataTypeDescriptor>, TranslationResolver> LOOKUP = new ConcurrentHashMap<>();

        TranslationResolver(Class<? extends AbstractDataTypeDescriptor> dataTypeDescriptor, TranslationStrategy strategy) {
            this.dataTypeDescriptor = dataTypeDescriptor;
            this.strategy = strategy;
        }

        static TranslationResolver getResolver(AbstractDataTypeDescriptor dataType) {
            // A class seen before is answered from the cache without scanning the constants.
            final TranslationResolver translationResolver = LOOKUP.get(dataType.getClass());
            if (translationResolver != null) {
                return translationResolver;
            }
            else {
                // Constants are tried in declaration order. The first whose class is the data
                // type's class, or a supertype of it, wins, so reordering constants can change the
                // result for classes that match more than one.
                for (TranslationResolver value : TranslationResolver.values()) {
                    final Optional<Class<? extends AbstractDataTypeDescriptor>> dataTypeDescriptor = value.getDataTypeDescriptor();
                    if (dataTypeDescriptor.isPresent() && dataTypeDescriptor.get().isAssignableFrom(dataType.getClass())) {
                        LOOKUP.put(dataType.getClass(), value);
                        return value;
                    }
                }

                // Unmatched classes are cached too, so later calls for them skip the scan.
                LOOKUP.put(dataType.getClass(), DEFAULT_RESOLVER);
                return DEFAULT_RESOLVER;
            }
        }

        Optional<Class<? extends AbstractDataTypeDescriptor>> getDataTypeDescriptor() {
            return Optional.ofNullable(dataTypeDescriptor);
        }

        TranslationStrategy getStrategy() {
            return strategy;
        }
    }

    /**
     * The variable must have a data type, since getResolver calls getClass on it.
     */
    public static Collection<String> getDeclarativeStatements(String language, AssessmentVariableDescriptor variable, TranslationPlaceholder[] placeHolders) {

        final AbstractDataTypeDescriptor dataType = variable.getDataType();
        final Multimap<String, DeclarativeStatementDescriptor> translations = variable.getDeclarativeStatements();

        final TranslationStrategy strategy = TranslationResolver.getResolver(dataType).getStrategy();

        return strategy.translate(dataType, language, translations, placeHolders);
    }

    /**
     * Uses the language's main translation when there is one, otherwise the default translation.
     * With neither it returns null rather than a string, so callers must handle null.
     */
    public static String translate(String language, TranslationSupport translationSupportingDescriptor, TranslationPlaceholder... placeHolders) {
        final TranslationDescriptor descriptor = translationSupportingDescriptor.getTranslations().get(language);
        final String defaultTranslation = translationSupportingDescriptor.getDefaultTranslation();
        final String translationTemplateString = descriptor != null && descriptor.getMainTranslation() != null ? descriptor.getMainTranslation() : defaultTranslation;

        // Should we really do this? Shouldn't we throw an exception in this case?
        if (translationTemplateString == null) {
            return null;
        }

        return PlaceholderService.replacePlaceholders(translationTemplateString, placeHolders);
    }

    /**
     * Takes the first descriptor for the language and fills all given placeholders into it, giving
     * one string or an empty list.
     */
    private static Collection<String> translateSingleDeclarativeStatement(String language, Multimap<String, DeclarativeStatementDescriptor> translations, TranslationPlaceholder... placeHolders) {
        final Optional<String> templateString = getTemplateString(translations, language);

        if (templateString.isPresent()) {
            return Collections.singleton(PlaceholderService.replacePlaceholders(templateString.get(), placeHolders));
        }
        else return Collections.emptyList();
    }

    /**
     * Builds one string per ANSWER placeholder, each filled with only that answer, so two answers
     * give two statements from the same template. With no template the result is an empty list,
     * even when answers exist.
     */
    private static Collection<String> translateDeclarativeStatementForEachGivenAnswer(String language, Multimap<String, DeclarativeStatementDescriptor> translations, TranslationPlaceholder... placeHolders) {
        final Optional<String> templateString = getTemplateString(translations, language);

        if (templateString.isPresent()) {
            return PlaceholderService.getAnswerPlaceholders(placeHolders).stream()
                    .map(answer -> PlaceholderService.replacePlaceholders(templateString.get(), answer))
                    .collect(Collectors.toList());
        }
        else
            return Collections.emptyList();
    }

    private static Collection<String> translateDeclarativeStatementForSelectionOption(String language, Multimap<String, DeclarativeStatementDescriptor> translations, TranslationPlaceholder... placeHolders) {
        // Takes one answer placeholder and uses its value as the sub key that selects the
        // descriptor; with no answer the result is empty.
        Optional<TranslationPlaceholder> singleAnswer = PlaceholderService.getAnswerPlaceholders(placeHolders).stream().findAny();

        if (singleAnswer.isPresent()) {
            final String answerQualifier = singleAnswer.get().getTranslationPlaceholderValue();
            final Optional<String> templateString = getTemplateString(translations, language, answerQualifier);
            if (templateString.isPresent()) {
                // No placeholders are passed, so the chosen text comes back with any $[...]
                // markers left as written.
                return Collections.singleton(PlaceholderService.replacePlaceholders(templateString.get()));
            }
        }

        return Collections.emptyList();

    }

    /**
     * For each answer in order, looks up the descriptor whose sub key equals the answer value.
     * Answers with no matching descriptor are dropped, so three answers with one match give one
     * string.
     */
    private static Collection<String> translateDeclarativeStatementForMultiSelectionOption(String language, Multimap<String, DeclarativeStatementDescriptor> translations, TranslationPlaceholder... placeHolders) {
        final Collection<TranslationPlaceholder> allAnswers = PlaceholderService.getAnswerPlaceholders(placeHolders);

        return allAnswers.stream()
                .map(answer -> getTemplateString(translations, language, answer.getTranslationPlaceholderValue()))
                .filter(Optional::isPresent)
                .map(optionalTemplateString -> PlaceholderService.replacePlaceholders(optionalTemplateString.get()))
                .collect(Collectors.toList());
    }

    private static Optional<String> getTemplateString(Multimap<String, DeclarativeStatementDescriptor> declarativeStatementDescriptorsByLanguage, String language, String answerQualifier) {
        // Guava's Multimap.get returns an empty collection for an unknown language, which yields
        // an empty Optional. When several descriptors share the sub key, any one of them may be
        // returned.
        return declarativeStatementDescriptorsByLanguage.get(language).stream()
                .filter(input -> answerQualifier.equals(input.getSubKey()))
                .map(DeclarativeStatementDescriptor::getText)
                .findAny();
    }

    private static Optional<String> getTemplateString(Multimap<String, DeclarativeStatementDescriptor> declarativeStatementDescriptorsByLanguage, String language) {
        final Collection<DeclarativeStatementDescriptor> statements = declarativeStatementDescriptorsByLanguage.get(language);
        // Uses the first descriptor in the multimap's iteration order for the language and ignores
        // the rest.
        return statements.isEmpty() ? Optional.empty() : Optional.of(statements.iterator().next().getText());
    }
}
