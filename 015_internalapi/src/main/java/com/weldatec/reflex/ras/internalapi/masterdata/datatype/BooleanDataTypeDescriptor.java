/*
 * Describes the boolean type with per-language labels for true and for false. The constructor
 * reduces each language's translation descriptor to its main translation and stores the results in
 * immutable maps. Later lookups are plain map reads by language key.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.datatype;

import com.google.common.collect.ImmutableMap;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;

import java.util.Map;

public class BooleanDataTypeDescriptor extends AbstractSimpleDataTypeDescriptor {
    public static final String BOOLEAN_DATA_TYPE_NAME = "Boolean";
    private final Map<String, String> translationsForTrue;
    private final Map<String, String> translationsForFalse;

    public BooleanDataTypeDescriptor(Map<String, TranslationDescriptor> translationsForTrue, Map<String, TranslationDescriptor> translationsForFalse) {
        super(BOOLEAN_DATA_TYPE_NAME);
        this.translationsForTrue = mapOfMainTranslations(translationsForTrue);
        this.translationsForFalse = mapOfMainTranslations(translationsForFalse);
    }

    /**
     * Used for both the true and the false map. Guava's builder rejects null values and duplicate
     * keys, so a null main translation throws here rather than at lookup time.
     */
    private Map<String, String> mapOfMainTranslations(Map<String, TranslationDescriptor> translationsForTrue) {
        ImmutableMap.Builder<String,String> builder = ImmutableMap.builder();
        for (Map.Entry<String, TranslationDescriptor> m : translationsForTrue.entrySet()) {
            builder.put(m.getKey(), m.getValue().getMainTranslation());
        }
        return builder.build();
    }

    /**
     * Returns null when the language has no entry.
     */
    public String getTranslationTrue(String language) {
        return translationsForTrue.get(language);
    }

    public String getTranslationFalse(String language) {
        return translationsForFalse.get(language);
    }
}
