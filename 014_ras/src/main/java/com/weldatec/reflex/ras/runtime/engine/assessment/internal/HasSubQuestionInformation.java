/*
 * Takes a one-time snapshot of the HasSubQuestion facts in a Drools session and indexes, per
 * scoped variable id, the option literals that trigger sub-questions; facts added to the session
 * later are not seen.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.weldatec.reflex.ras.internalapi.assessment.HasSubQuestion;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.drools.DroolsSessionHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.kie.api.runtime.KieSession;

public class HasSubQuestionInformation {

    /**
     * LinkedHashSet values drop duplicate literals per id and keep the order in which they were
     * first found.
     */
    private SetMultimap<String, String> hasSubQuestions = Multimaps.newSetMultimap(new HashMap<>(), LinkedHashSet::new);

    public HasSubQuestionInformation(KieSession session) {
        for (HasSubQuestion fact : DroolsSessionHelper.getObjectsFromSession(session, HasSubQuestion.class)) {
            hasSubQuestions.put(fact.getScopedVariableId(), fact.getLiteral());
        }
    }

    public Collection<String> getOptionsCausingSubQuestions(String scopedVariableId) {
        // An id with no entries yields an empty collection, not null; the result is a read-only
        // view.
        return Collections.unmodifiableCollection(hasSubQuestions.get(scopedVariableId));
    }

}
