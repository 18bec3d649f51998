package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * This class represents a collection of FlexRules of a knowledge base. It creates each {@link FlexRuleWrapper}
 * on first request and caches it by its FlexRule ID. The cache is not synchronized.
 */
public class FlexRuleCollection {
    // This map will contain a hash map of FlexRuleWrappers with the FlexRule ID being the key
    private final Map<String, FlexRuleWrapper> flexRules;
    /**
     * The same script is shared by every wrapper in this collection. Only the FlexRule ID differs
     * between them.
     */
    private final String script;
    private final KnowledgeBase knowledgeBase;
    private final RasCoreProperties properties;

    /**
     * @param script The script to handle.
     * @param knowledgeBase The knowledge base the FlexRules belong to.
     * @param properties The core properties passed to each {@link FlexRuleWrapper}.
     */
    FlexRuleCollection(String script, KnowledgeBase knowledgeBase, RasCoreProperties properties) {
        this.flexRules = new HashMap<>();
        this.script = script;
        this.knowledgeBase = knowledgeBase;
        this.properties = properties;
    }

    /**
     * This method is used to get a {@link FlexRuleWrapper} from the collection.
     * If the collection contains a FlexRule with the given name, it is returned.
     * If the collection contains no FlexRule with the given name, a new {@link FlexRuleWrapper}
     * is created with a {@link ScriptEngine} from the supplier.
     * It is then added to the collection and returned.
     *
     * @param flexRuleId The name of the {@link FlexRuleWrapper} to retrieve.
     * @param engineFactory A supplier for the script engine to use.
     * @return The {@link FlexRuleWrapper} associated to the given name.
     * @throws ScriptException if creating the {@link FlexRuleWrapper} fails in the script engine
     * @throws FlexRuleExecutionException if creating the {@link FlexRuleWrapper} fails
     */
    FlexRuleWrapper getFlexRule(String flexRuleId, Supplier<ScriptEngine> engineFactory) throws ScriptException, FlexRuleExecutionException {
        // Check-then-put on a plain HashMap. Concurrent callers may create duplicate wrappers or
        // corrupt the map. A null ID is accepted as a key.
        if (flexRules.containsKey(flexRuleId)) {
            return flexRules.get(flexRuleId);
        } else {
            // A new engine is taken from the supplier only when the ID is first seen. If
            // construction throws, nothing is cached, so the next call tries again.
            FlexRuleWrapper flexRule = new FlexRuleWrapper(engineFactory.get(), script, knowledgeBase, flexRuleId, properties);
            flexRules.put(flexRuleId, flexRule);
            return flexRule;
        }
    }
}
