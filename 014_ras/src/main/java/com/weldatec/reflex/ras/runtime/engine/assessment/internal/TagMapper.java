package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TagInstanceDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.LiteralDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.TagImpl;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Converts master data descriptors of a {@link com.weldatec.reflex.ras.internalapi.assessment.Tag} to a runtime
 * implementation ({@link com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.TagImpl}).
 *
 */
public class TagMapper
{
    private final LiteralMapper literalMapper;

    /**
     * Construct a tag mapper that maps all tags in the specified locale.
     *
     * @param locale The locale whose language, country, and variant are used for conversion from {@link
     *               LiteralDescriptor}s to {@link String}s.
     */
    public TagMapper(Locale locale)
    {
        this.literalMapper = new LiteralMapper(locale);
    }

    /**
     * Convert a set of {@link com.weldatec.reflex.ras.internalapi.assessment.Tag} master data objects to
     * runtime {@link TagImpl} objects.
     *
     * @param tagData The tag master data objects to convert.
     * @return A {@link Set} of runtime {@link TagImpl} objects created from the master data descriptors.
     */
    public Set<Tag> convertTags(Set<TagInstanceDescriptor> tagData)
    {
        Objects.requireNonNull(tagData, "Set of masterdata tag instances must not be null.");

        // Descriptors that map to equal tags collapse into one entry, so the result may be smaller
        // than the input.
        final Set<Tag> tags = Sets.newHashSetWithExpectedSize(tagData.size());
        for (TagInstanceDescriptor tagDescriptor : tagData)
        {
            String id = tagDescriptor.getName();
            LiteralDescriptor literal = tagDescriptor.getValue();
            final Tag tag;
            // A descriptor without a value yields a tag built without one. Otherwise the literal
            // is converted according to the data type of the tag definition in the mapper's
            // locale.
            if (literal == null)
                tag = new TagImpl(id, false, new LinkedList<>());
            else
            {
                Object value = literalMapper.deserializeLiteral(literal, tagDescriptor.getTag().getDataType());
                // Every tag is created with the flag set to false and its own new empty list.
                tag = new TagImpl(id, value, false, new LinkedList<>());
            }
            tags.add(tag);
        }
        return tags;
    }

}
