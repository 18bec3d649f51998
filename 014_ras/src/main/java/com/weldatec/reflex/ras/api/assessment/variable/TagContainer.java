package com.weldatec.reflex.ras.api.assessment.variable;

import java.util.Collection;
import java.util.Set;

public interface TagContainer {

    boolean containsTag(String name);

    /**
     * Differentiates between tags assigned directly and tags that are inherited.
     */
    boolean containsDirectlyAssignedTag(String name);

    Collection<Tag> getTags(String name);
    
    Collection<Tag> getAllTags();

    Set<String> getTagValues(String name);

    /**
     * @throws IllegalStateException if the KB assigns zero or multiple values to the tag. Can be used if the client
     *                               expects exactly one unique value to be present.
     */
    String getUniqueTagValue(String name);

    Collection<String> getTagNames();
}
