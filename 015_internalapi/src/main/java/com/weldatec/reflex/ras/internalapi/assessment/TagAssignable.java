package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;

import java.util.Set;

/**
 * Represents classes which can be tagged and which can be used as a graph node,
 * as the "tags" can defined dependencies between other TagAssignables or
 * Variables.
 */
public interface TagAssignable extends NamedInternalApiObject, VariableGraphNode {
    /**
     * Adds and possibly instantiates the tag.
     * 
     * The fact is stored with a cloned version of the passed in {@link TagFact}
     * instance.
     * 
     * @param tagFact
     *            the tag fact
     */
    void instantiateTag(TagFact tagFact);

    /**
     * Gets the tags which are attached to the object.
     * 
     * This set includes also the inherited tags..
     * 
     * @return the tags of this object
     */
    Set<Tag> getTags();
}
