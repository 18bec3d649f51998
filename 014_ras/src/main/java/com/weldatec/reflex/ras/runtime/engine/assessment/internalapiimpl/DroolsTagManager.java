/*
 * Builds TagFact objects for a tagged entity, with or without a value, copying the varargs context
 * strings into a new LinkedList.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.internalapi.assessment.TagManager;

import java.util.Arrays;
import java.util.LinkedList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The manager factory which provides creation of {@link TagFact} instances.
 */
@Component
@Scope("prototype")
public class DroolsTagManager implements TagManager {

    public TagFact createTagWithoutValue(TagAssignable taggedEntity, String name, String... context) {
        // A null value marks the tag as value-less. Calling with no context strings gives an empty
        // list, and because of the copy, later changes to the passed array do not reach the fact.
        return new TagFactImpl(taggedEntity, name, null, new LinkedList<String>(Arrays.asList(context)));
    }

    public TagFact createTagWithValue(TagAssignable taggedEntity, String name, Object value,
            String... context) {
        return new TagFactImpl(taggedEntity, name, value, new LinkedList<String>(Arrays.asList(context)));
    }
}
