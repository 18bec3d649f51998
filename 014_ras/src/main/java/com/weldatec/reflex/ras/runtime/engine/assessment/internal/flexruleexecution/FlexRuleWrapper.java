/*
 * Loads a scripted flex rule into a ScriptEngine and calls its selection, condition and
 * computation functions from Java. The constructor evaluates the script, calls the global function
 * named by the rule id to get the rule object, and binds that object to the FlexRule interface.
 * Each public call creates its own FlexRuleApiRestrictor and passes a supplier to invoke. Under a
 * lock on the engine, invoke publishes narrowed helper objects as engine globals through
 * InvocationScope, runs the supplier, and then checks the per-call ResultFactory for errors the
 * script reported. Condition and computation results are read back from that same ResultFactory.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.google.common.collect.ObjectArrays;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.AggregatedResultFactory;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.DataTableProvider;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.FlexRule;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.MasterdataProvider;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.ResultFactory;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.RiskProfile;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.AggregatedResultFactoryImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.DataTableProviderImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.MasterdataProviderImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.ResultFactoryImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

public class FlexRuleWrapper {
    private final FlexRuleType type;

    private final String flexRuleId;
    private final FlexRule flexRule;
    
    private final ScriptEngine engine;
    private final KnowledgeBase knowledgeBase;
    private final RasCoreProperties properties;
    
    /**
     * These names are only passed to invoke to identify the failing method in error messages.
     */
    private static enum Method {
        GET_TYPE("getType"),
        SELECTION("selection"),
        CONDITION("condition"),
        COMPUTATION("computation");
        
        private final String name;
        
        Method(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
    }
    
    public FlexRuleWrapper(ScriptEngine engine, String script, KnowledgeBase knowledgeBase, String flexRuleId, RasCoreProperties properties) throws ScriptException, FlexRuleExecutionException {
        // The script is evaluated first so that the function named by flexRuleId exists when it is
        // invoked below; evaluation changes the engine's global state.
        this.engine = Objects.requireNonNull(engine);
        this.engine.eval(script);
        
        this.knowledgeBase = knowledgeBase;
        this.flexRuleId = flexRuleId;
        this.properties = properties;
        try {
            // The global function named after the rule id is called with no arguments and must
            // return the rule object. If no such function exists, a NoSuchMethodException is
            // raised and mapped below.
            Object flexRuleObject = ((Invocable) this.engine).invokeFunction(flexRuleId);
            if (flexRuleObject == null) {
                throw new FlexRuleExecutionException(String.format("Cannot load flex rule '%s' from knowledge base '%s'", flexRuleId, knowledgeBase.getId()));
            }
            
            // getInterface returns null when the script object cannot act as a FlexRule, and that
            // case is reported separately.
            flexRule = ((Invocable) this.engine).getInterface(flexRuleObject, FlexRule.class);
            if(flexRule == null) {
                throw new FlexRuleExecutionException(String.format("The flex rule '%s' in knowledge base '%s' does not match the interface of a flex rule.", flexRuleId, knowledgeBase.getId()));                            
            }
            
            // The script's type string must match a FlexRuleType constant name exactly. Otherwise
            // valueOf throws IllegalArgumentException, which this constructor does not catch.
            type = FlexRuleType.valueOf(flexRule.getType());
            
        } catch (NoSuchMethodException e) {
            throw new FlexRuleExecutionException(String.format("Cannot find flex rule '%s' in knowledge base '%s'", flexRuleId, knowledgeBase.getId()), e);
        } catch (ClassCastException cce){
            throw new FlexRuleExecutionException(String.format("Flex rule '%s' in knowledge base '%s' can not be build according to its definition", flexRuleId, knowledgeBase.getId()), cce);
        }
    }
    
    public String getId() {
        return flexRuleId;
    }
    
    public FlexRuleType getType() {
        return type;
    }
    
    public final Boolean selection(Result assessmentResult, ExecutionScope executionScope, RiskProfile riskProfile, InternalApiRepository internalApiRepository) throws FlexRuleExecutionException {
        // One restrictor serves both the globals prepared inside invoke and the argument narrowed
        // in the lambda below.
        FlexRuleApiRestrictor apiRestrictor = new FlexRuleApiRestrictor(properties);
        
        InvocationResult result = invoke(
                /*method*/ Method.SELECTION.getName(), 
                /*executionScope*/ executionScope, 
                /*riskProfile*/ riskProfile, 
                /*internalApiRepository*/ internalApiRepository, 
                /*methodInvocation*/ () -> apiRestrictor.widen(flexRule.selection(narrow(assessmentResult, Result.class, apiRestrictor))),
                /*apiRestrictor*/ apiRestrictor);
        
        // The widened script return value is cast directly, so a null return gives null.
        return (Boolean) result.object;
    }
    
    public FlexRuleConditionResult condition(Set<Result> assessmentResults, RiskProfile riskProfile, ExecutionScope executionScope, InternalApiRepository internalApiRepository) throws FlexRuleExecutionException {
        // The script receives an array, so the set is copied in its iteration order. A null set
        // fails here, before the engine is locked or touched.
        Result[] resultList = Objects.requireNonNull(assessmentResults).toArray(new Result[assessmentResults.size()]);

        FlexRuleApiRestrictor apiRestrictor = new FlexRuleApiRestrictor(properties);
        
        InvocationResult result = invoke(
                /*method*/ Method.CONDITION.getName(), 
                /*executionScope*/ executionScope, 
                /*riskProfile*/ riskProfile, 
                /*internalApiRepository*/ internalApiRepository, 
                /*methodInvocation*/ () -> apiRestrictor.widen(flexRule.condition(narrow(resultList, Result.class, apiRestrictor), narrow(riskProfile, RiskProfile.class, apiRestrictor))), 
                /*apiRestrictor*/ apiRestrictor);
        // The script's Boolean is stored in this call's result factory, which then builds the
        // returned FlexRuleConditionResult. This only works because invoke installed this factory
        // as the resultFactory global for this call.
        result.invocationScope.resultFactory.setConditionResult((Boolean) result.object);
        
        return result.invocationScope.resultFactory.getConditionResult();
    }
    
    public FlexRuleComputationResult computation(Set<Result> assessmentResults, RiskProfile riskProfile, ExecutionScope executionScope, InternalApiRepository internalApiRepository) throws FlexRuleExecutionException {
        Result[] resultList = Objects.requireNonNull(assessmentResults).toArray(new Result[assessmentResults.size()]);
            
        FlexRuleApiRestrictor apiRestrictor = new FlexRuleApiRestrictor(properties);
        
        InvocationResult result = invoke(
                /*method*/ Method.COMPUTATION.getName(), 
                /*executionScope*/ executionScope, 
                /*riskProfile*/ riskProfile, 
                /*internalApiRepository*/ internalApiRepository, 
                /*methodInvocation*/ () -> {flexRule.computation(narrow(resultList, Result.class, apiRestrictor), narrow(riskProfile, RiskProfile.class, apiRestrictor)); return null;}, 
                /*apiRestrictor*/ apiRestrictor);
        
        return result.invocationScope.resultFactory.getComputationResult();
    }
    
    private InvocationResult invoke(String methodName, ExecutionScope executionScope, RiskProfile riskProfile, InternalApiRepository internalApiRepository, Supplier<Object> method, FlexRuleApiRestrictor apiRestrictor)
                    throws FlexRuleExecutionException {
        // The engine globals are shared state. Without the lock, concurrent calls could overwrite
        // each other's resultFactory between setup, script execution and the error check.
        synchronized (engine) {
            // The globals must be installed before the method runs so that the script sees this
            // call's factories and providers.
            InvocationScope invocationScope = prepareScriptGlobalScope(executionScope, riskProfile, internalApiRepository, apiRestrictor);
            Object returnValue;
            
            try {
                returnValue = method.get();
            } catch (UnsupportedOperationException uoe){
                throw new FlexRuleExecutionException(String.format("The flex rule '%s' in knowledge base '%s' does not match the interface of a flex rule.", flexRuleId, knowledgeBase.getId()), uoe);
            } catch (Exception e){
                throw new FlexRuleExecutionException(errorMessage(methodName, e.getMessage()), e);
            }
            
            // The script can report an error through the result factory without throwing, so this
            // check runs even after a normal return.
            if (invocationScope.errorOccured()) {
                throw new FlexRuleExecutionException(errorMessage(methodName, invocationScope.getErrorMessage()));
            }
            
            return new InvocationResult(invocationScope, returnValue);
        }
    }
    

    private String errorMessage(String methodName, String message) {
        return String.format("An error occurred during the execution of method '%s' in flex rule '%s' from knowledge base '%s': %s", methodName, flexRuleId, knowledgeBase.getId(), message);
    }
    

    private InvocationScope prepareScriptGlobalScope(ExecutionScope executionScope, RiskProfile riskProfile, InternalApiRepository internalApiRepository, FlexRuleApiRestrictor apiRestrictor) {
        // Every call builds new factories and providers from the knowledge base masterdata and the
        // risk profile's language; riskProfile must be non-null because getLanguage is called on
        // it. The resultFactory step runs first in the chain, which the error checks on
        // InvocationScope depend on.
        return new InvocationScope(engine, flexRuleId, knowledgeBase.getId(), apiRestrictor)
                .resultFactory(new ResultFactoryImpl.Builder()
                    .withInternalApiRepository(internalApiRepository)
                    .withKnowledgeBaseDescriptor(knowledgeBase.getMasterdata())
                    .language(riskProfile.getLanguage())
                    .withRiskProfile(riskProfile)
                    .build())
                .aggregatedResultFactory(new AggregatedResultFactoryImpl(knowledgeBase.getMasterdata(), riskProfile.getLanguage()))
                .executionScope(executionScope)
                .masterdataProvider(new MasterdataProviderImpl(knowledgeBase))
                .dataTableProvider(new DataTableProviderImpl(knowledgeBase));
    }   
    
    /**
     * Builds a typed array of the same length and narrows each element. For example, three results
     * give a Result[3], and an empty input gives an empty array.
     */
    private <T> T[] narrow(Object[] obj, Class<T> clazz, FlexRuleApiRestrictor apiRestrictor){
        T[] res = ObjectArrays.newArray(clazz, obj.length);
        
        for(int i = 0; i < obj.length; i++){
            res[i] = narrow(obj[i], clazz, apiRestrictor);
        }
        
        return res;
    }
    
    private <T> T narrow(Object obj, Class<T> clazz, FlexRuleApiRestrictor apiRestrictor){
        // clazz.cast throws ClassCastException if the restrictor returns an object of a different
        // type.
        return clazz.cast(apiRestrictor.narrow(obj, flexRuleId, knowledgeBase.getId()));
    }
    
    /**
     * Carries the per-call scope together with the raw return value, so callers can read results
     * from the scope's factory.
     */
    private static class InvocationResult {
        private final InvocationScope invocationScope;
        private final Object object;
        
        InvocationResult(InvocationScope invocationScope,  Object object) {
            this.invocationScope = invocationScope;
            this.object = object;
        }
    }
    
    /**
     * Each fluent setter publishes a narrowed helper object as an engine global under a fixed
     * name. Only the result factory is also kept as a field, for reading results and errors after
     * the script runs.
     */
    private static final class InvocationScope {
        private final ScriptEngine engine;
        private final String flexRuleId;
        private final KnowledgeBaseId knowledgeBaseId;
        
        private ResultFactory resultFactory;
        
        private FlexRuleApiRestrictor apiRestrictor;
        
        private InvocationScope(ScriptEngine engine, String flexRuleId, KnowledgeBaseId knowledgeBaseId, FlexRuleApiRestrictor restrictor) {
            this.engine = engine;
            this.flexRuleId = flexRuleId;
            this.knowledgeBaseId = knowledgeBaseId;
            this.apiRestrictor = restrictor;
        }

        private InvocationScope resultFactory(ResultFactory resultFactory) {
            this.resultFactory = resultFactory;
            // The script sees the narrowed object, while the unnarrowed factory kept in the field
            // is used on the Java side.
            engine.put("resultFactory", apiRestrictor.narrow(resultFactory, flexRuleId, knowledgeBaseId));
            return this;
        }
        
        private InvocationScope aggregatedResultFactory(AggregatedResultFactory aggregatedResultFactory) {
            engine.put("aggregatedResultFactory", apiRestrictor.narrow(aggregatedResultFactory, flexRuleId, knowledgeBaseId));
            return this;
        }
        
        private InvocationScope executionScope(ExecutionScope executionScope) {
            engine.put("executionScope", apiRestrictor.narrow(executionScope, flexRuleId, knowledgeBaseId));
            return this;
        }
        
        private InvocationScope masterdataProvider(MasterdataProvider masterdataProvider) {
            engine.put("masterdataProvider", apiRestrictor.narrow(masterdataProvider, flexRuleId, knowledgeBaseId));
            return this;
        }

        private InvocationScope dataTableProvider(DataTableProvider dataTableProvider) {
            engine.put("dataTableProvider", apiRestrictor.narrow(dataTableProvider, flexRuleId, knowledgeBaseId));
            return this;
        }
        
        /**
         * This requires resultFactory to be set first, which prepareScriptGlobalScope always does.
         */
        private boolean errorOccured() {
            return resultFactory.errorOccured();
        }
        
        private String getErrorMessage() {
            return resultFactory.getErrorMessage();
        }
    }
}
