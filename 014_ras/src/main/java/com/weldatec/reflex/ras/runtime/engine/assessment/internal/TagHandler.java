/*
 * Resolves which tag facts in a Drools session take effect on each tag-assignable object, then
 * hands the winning facts to those objects. instantiateTags reads every TagAssignable and TagFact
 * from the session through DroolsSessionHelper. The inner TagInheritanceFilter groups the facts by
 * assignable and then by tag name, and keeps only the facts with the smallest inheritance
 * distance. The surviving facts are sorted by name, ignoring case, and each one is passed to
 * instantiateTag on the assignable it tags. A fact is matched to its assignable by equals against
 * the fact's tagged entity.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.drools.DroolsSessionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kie.api.runtime.KieSession;
import org.springframework.stereotype.Component;

/**
 * Holds no state of its own; all working data lives in locals and in a filter created for each
 * call.
 */
@Component
public class TagHandler
{

    /**
     * Adds exactly one {@link TagFact} for each {@link com.weldatec.reflex.ras.internalapi.assessment.Tag} to a
     * {@link TagAssignable}.
     * The {@link TagFact} with the lowest inheritanceDistance of one {@link com.weldatec.reflex.ras.internalapi.assessment.Tag} overwrites the
     * others
     *
     * @param activeSession kie session from which the tag assignables and tag facts are read
     */

    public void instantiateTags(KieSession activeSession)
    {
            Collection<TagAssignable> tagAssignablesOfSession =
                    DroolsSessionHelper.getObjectsFromSession(activeSession, TagAssignable.class);

            Collection<TagFact> allTags = DroolsSessionHelper.getObjectsFromSession(activeSession, TagFact.class);
            TagInheritanceFilter filter = new TagInheritanceFilter(tagAssignablesOfSession, allTags);
            // The filter returns a new ArrayList, so sorting it in place below does not touch the
            // session's collections.
            List<TagFact> variantTags = filter.filterOverwrittenTags();

            // Sorting by name fixes the order of the instantiateTag calls; without it, the order
            // would follow the filter's HashMap iteration over assignables, which is not defined.
            Collections.sort(variantTags, byTagName());
            for (TagFact tagFact : variantTags)
            {
                // Guava's find throws NoSuchElementException when no assignable equals the fact's
                // tagged entity; the filter has already done the same lookup, so such a fact fails
                // there first.
                TagAssignable targetAssignable =
                        Iterables.find(tagAssignablesOfSession, matchingTagAssignableFor(tagFact));
                targetAssignable.instantiateTag(tagFact);
            }
    }

    private Comparator<TagFact> byTagName()
    {
        return (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    }

    private Predicate<TagAssignable> matchingTagAssignableFor(final TagFact tagFact)
    {
        return input -> input.equals(tagFact.getTaggedEntity());
    }

    /**
     * Non-static, so it can reuse the outer matchingTagAssignableFor predicate.
     */
    private class TagInheritanceFilter
    {
        private final Collection<TagAssignable> tagAssignablesOfSession;
        private final Collection<TagFact> tagFacts;

        public TagInheritanceFilter(Collection<TagAssignable> tagAssignablesOfSession, Collection<TagFact> tagFacts)
        {
            this.tagAssignablesOfSession = tagAssignablesOfSession;
            this.tagFacts = tagFacts;
        }

        public List<TagFact> filterOverwrittenTags()
        {
            // Two-level grouping: assignable, then tag name, with each name mapping to the facts
            // that currently win for it.
            Map<TagAssignable, Multimap<String, TagFact>> allTags = new HashMap<>();
            for (TagFact tagFact : tagFacts)
            {
                Multimap<String, TagFact> tags =
                        getTagMapOfTagAssignable(tagAssignablesOfSession, allTags, tagFact);
                Collection<TagFact> tagsWithEqualKey = tags.get(tagFact.getName());
                // A fact is admitted only if no fact already held for this name is closer; this is
                // vacuously true when none is held. Example for one assignable and one name:
                // distances arrive as 2, 1, 3. The 2 is added, the 1 evicts the 2, and the 3 is
                // rejected because 1 < 3, leaving only the distance-1 fact. Facts with equal
                // distance are all kept side by side.
                if (Iterables.all(tagsWithEqualKey, haveHigherOrEqualDistanceThan(tagFact)))
                {
                    // Evicts only strictly farther facts, so peers at equal distance remain.
                    removeTagsWithDistanceHigherThan(tags, tagFact.getName(), tagFact.getInheritanceDistance());
                    // LinkedHashMultimap stores each key/value pair once, so putting a fact equal
                    // to one already held adds nothing.
                    tags.put(tagFact.getName(), tagFact);
                }
            }
            ArrayList<TagFact> filteredTags = new ArrayList<>();
            // Flattens each assignable's survivors into one list; the order across assignables
            // follows HashMap iteration.
            for (Multimap<String, TagFact> subMap : allTags.values())
            {
                filteredTags.addAll(subMap.values());
            }
            return filteredTags;
        }

        private Predicate<TagFact> haveHigherOrEqualDistanceThan(final TagFact referenceTagFact)
        {
            return toBeChecked -> toBeChecked.getInheritanceDistance() >= referenceTagFact.getInheritanceDistance();
        }

        private void removeTagsWithDistanceHigherThan(Multimap<String, TagFact> tags, String tagName, int distance)
        {
            // Iterates over a copy, because removing from the live view returned by get while
            // iterating that view would throw ConcurrentModificationException.
            for (TagFact existingTag : Lists.newArrayList(tags.get(tagName)))
            {
                if (existingTag.getInheritanceDistance() > distance)
                {
                    tags.remove(tagName, existingTag);
                }
            }
        }

        private Multimap<String, TagFact> getTagMapOfTagAssignable(Collection<TagAssignable> tagAssignablesOfSession,
                                                                   Map<TagAssignable, Multimap<String, TagFact>> allTags, TagFact tagFact)
        {
            TagAssignable currentTagAssignable =
                    Iterables.find(tagAssignablesOfSession, matchingTagAssignableFor(tagFact));
            // Creates an insertion-ordered multimap the first time an assignable is seen; later
            // facts for it reuse the same instance, which the caller mutates in place.
            if (!allTags.containsKey(currentTagAssignable))
            {
                allTags.put(currentTagAssignable, LinkedHashMultimap.<String, TagFact>create());
            }
            return allTags.get(currentTagAssignable);
        }
    }
}
