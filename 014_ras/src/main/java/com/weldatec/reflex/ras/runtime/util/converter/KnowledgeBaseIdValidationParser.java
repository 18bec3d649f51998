/*
 * Spring converter that turns a property string into a KnowledgeBaseIdValidation constant. When
 * the text does not match, it replaces the bare enum error with a message that names the property
 * and lists the allowed options.
 */
package com.weldatec.reflex.ras.runtime.util.converter;

import com.google.common.base.Joiner;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;

import org.springframework.core.convert.converter.Converter;

public class KnowledgeBaseIdValidationParser implements Converter<String, KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation> {

    @Override
    public KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation convert(final String literal) {
        try {
            // valueOf is case-sensitive and needs an exact constant name, so "single" fails while
            // "SINGLE" matches. A null literal throws NullPointerException, which is not caught
            // here.
            return KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation.valueOf(literal);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format(
                    "Value '%s' used for property '%s' is not a valid configuration option. Valid options are: %s. "
                    + "Please adapt the config.properties",
                    literal,
                    "com.weldatec.reflex.ras.knowledgeBaseIdValidation",
                    Joiner.on(", ").join(KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation.values())));
        }
    }

}
