/*
 * Converts internal selection variables into API assessment variables by providing shared helpers
 * for concrete selection converters. extractOptionIds builds an ordered map of options with
 * translated labels, help texts and tags. determineSelectionType walks a dotted variable path
 * through the knowledge base masterdata to find the selection data type it ends in. Option tags
 * pass through two steps: first a TagMapper built from the conversion context's language, then the
 * TagConverter injected through the constructor. Subclasses still implement doConvert and call
 * these helpers from it.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.core.service.assessment.converter.TagConverter;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SelectionVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.TagMapper;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.SelectionVariableImpl;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Abstract variable converter for selection variables.
 */
public abstract class AbstractSelectionVariableConverter<S extends SelectionVariable<?>, T extends AbstractAssessmentVariable> extends AbstractVariableConverter<S, T> {

    /**
     * Used for every tag of every option in extractOptionIds; the constructor rejects null, so tag
     * conversion never meets a missing converter.
     */
    private final TagConverter tagConverter;

    public AbstractSelectionVariableConverter(TagConverter tagConverter) {
        this.tagConverter = Objects.requireNonNull(tagConverter, "Tag converter must not be null.");
    }

    public TagConverter getTagConverter() {
        return tagConverter;
    }

    /**
     * @param variable             {@linkplain SelectionVariable} to extract the {@linkplain
     *                             SelectionOption} from.
     * @param conversionContext    The {@linkplain VariableConversionContext} for the current
     *                             conversion.
     * @return The discovered options.
     */
    protected Map<String, SelectionOption> extractOptionIds(SelectionVariableImpl<?> variable, VariableConversionContext conversionContext) {
        // Both arguments are checked up front, so a null fails with a clear message before any
        // option is read.
        Objects.requireNonNull(variable, "Selection variable must not be null.");
        Objects.requireNonNull(conversionContext, "Conversion context must not be null.");
        // A LinkedHashMap keeps options in the order getOptions returns them. If an id repeats,
        // the later option replaces the value but the entry keeps its first position.
        Map<String, SelectionOption> res = new LinkedHashMap<>();

        // A null option list gives an empty map, not an error.
        if (variable.getOptions() != null) {
            // One mapper is built per call and reused for all options of this variable.
            TagMapper tagToInternal = createTagMapper(conversionContext);

            for (SelectionDataTypeDescriptor.SelectionOptionDescriptor option : variable.getOptions()) {
                // The label and help text use the variable's own language, while the tag mapper
                // uses the conversion context's language.
                SelectionOption selectionOption = new SelectionOption(option.getId(), TranslationService.translate(variable.getLanguage(), option));
                selectionOption.setHelpText(option.getHelpText(variable.getLanguage()));

                // Options with null or empty tags skip tag mapping and get no tags.
                if (option.getTags() != null && !option.getTags().isEmpty()) {
                    tagToInternal
                            .convertTags(option.getTags())
                            .forEach(tag -> selectionOption.addTag(getTagConverter().convert(tag, conversionContext)));
                }

                res.put(selectionOption.getId(), selectionOption);
            }
        }

        return res;
    }

    /**
     * @param conversionContext The {@linkplain VariableConversionContext} for the current conversion.
     * @return A tag mapper using the language of the conversion context,
     * or a {@code null} locale if no language has been set.
     */
    private TagMapper createTagMapper(VariableConversionContext conversionContext) {
        // A context without a language gives the TagMapper a null locale instead of failing.
        final Locale locale;
        if (conversionContext.getLanguage() == null) {
            locale = null;
        } else {
            locale = conversionContext.getLanguage().getLocale();
        }
        return new TagMapper(locale);
    }

    /**
     * Determines the data type name of the given selection variable. The
     * given variable ID may contain any list and record identifiers in a way that
     * the function also works for nested data types like in 'someList.0.someStruct.someEnum'.
     *
     * @param knowledgeBase    The current {@linkplain KnowledgeBase}.
     * @param variableId the variable ID in the way above.
     * @return The data type of the selection variable.
     */
    protected String determineSelectionType(String variableId, KnowledgeBase knowledgeBase) {
        KnowledgeBaseDescriptor masterdata = knowledgeBase.getMasterdata();

        // For example, "someList.0.someStruct.someEnum" splits into four segments, and only the
        // first is looked up among the top-level assessment variables.
        List<String> parts = Splitter.on(".").splitToList(variableId);
        AssessmentVariableDescriptor assessmentVariableDesc = masterdata.getAssessmentVariable(parts.get(0));
        Preconditions.checkState(
                assessmentVariableDesc != null,
                "No meta information for variable '%s' in KnowledgeBase '%s'", variableId, knowledgeBase.getId());
        AbstractDataTypeDescriptor currentDataType = assessmentVariableDesc.getDataType();

        // Each further segment moves one level deeper. A structure looks the segment up as a field
        // name. A list ignores the segment text (any index works) and moves into its prototype's
        // data type. Any other type with segments left is an error.
        for (int i = 1; i < parts.size(); i++) {
            if (currentDataType instanceof StructureDataTypeDescriptor) {
                StructureDataTypeDescriptor structure = (StructureDataTypeDescriptor) currentDataType;
                AssessmentVariableDescriptor field = structure.getAssessmentVariables().get(parts.get(i));
                if (field == null) {
                    // The message names the path up to the failing segment, e.g.
                    // "someList.0.someStruct" when someStruct is not a field.
                    String msg = String.format("No meta information for variable '%s' in KnowledgeBase '%s'", Joiner.on(".").join(parts.subList(0, i + 1)), knowledgeBase.getId());
                    throw new IllegalStateException(msg);
                }
                currentDataType = field.getDataType();
            } else if (currentDataType instanceof ListDataTypeDescriptor) {
                currentDataType = ((ListDataTypeDescriptor) currentDataType).getPrototype().getDataType();
            } else {
                // This is reached when the path goes on past a type that is neither a structure
                // nor a list, for example one segment too many after a leaf variable.
                throw new IllegalStateException(String.format(
                        "No valid meta information for variable '%s' in KnowledgeBase '%s'",
                        Joiner.on(".").join(parts.subList(0, i + 1)),
                        knowledgeBase.getId()));
            }
        }
        // A single-segment id skips the loop, so the top-level variable's own type must be a
        // selection type; otherwise this throws IllegalStateException.
        Preconditions.checkState(
                currentDataType instanceof SelectionDataTypeDescriptor,
                "Variable '%s' is not of a selection type but of type '%s' in KnowledgeBase '%s'",
                variableId, currentDataType.getName(), knowledgeBase.getId());
        return currentDataType.getName();
    }
}
