/*
 * Spring component that converts an internal Tag into the public API TagImpl. It carries over the
 * name, the value rendered as text, and the inherited flag. The unit is found from the tag name
 * and the conversion context. Both the tag and the context must be non-null.
 */
package com.weldatec.reflex.ras.core.service.assessment.converter;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.api.assessment.variable.TagImpl;
import com.weldatec.reflex.ras.api.assessment.variable.Unit;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.InternalToRasConversionContext;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class TagConverter extends AbstractEntityConverter<Tag, com.weldatec.reflex.ras.api.assessment.variable.Tag, InternalToRasConversionContext> {

    @Override
    public com.weldatec.reflex.ras.api.assessment.variable.Tag convert(Tag tag, InternalToRasConversionContext context) {
        // Fails fast with a NullPointerException naming the argument, before any field is read.
        Objects.requireNonNull(tag, "Internal API Tag must not be null.");
        Objects.requireNonNull(context, "Conversion context must not be null.");

        String name = tag.getName();
        Unit unit = determineTagUnit(name, context);

        return new TagImpl(
                name,
                valueAsString(tag.getValue()),
                tag.isInherited(),
                unit
        );
    }

    /**
     * An absent Guava Optional gives null. An AssessmentFactor value gives its name rather than
     * its toString form. Any other value gives toString, so the number 5 becomes "5".
     */
    private String valueAsString(Optional<Object> tagValue) {
        String result;

        if (tagValue.isPresent()) {
            Object value = tagValue.get();

            if (value instanceof AssessmentFactor) {
                AssessmentFactor factor = (AssessmentFactor) value;
                result = factor.getName();
            } else {
                result = value.toString();
            }

        } else {
            result = null;
        }

        return result;
    }

}
