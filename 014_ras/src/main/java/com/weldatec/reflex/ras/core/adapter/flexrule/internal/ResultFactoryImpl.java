/*
 * Collects what a FlexRule script produces during one execution and hands it back to the rule
 * engine as a single computation or condition result. Rule code calls the generateResult variants,
 * generateAssessmentFactor, requireVariable, assignTagToFactor, addMessage, setConditionResult and
 * generateRuntimeError. These calls append to the instance's lists and insertion-ordered sets, or
 * to the shared error buffer. Afterwards the engine reads the outcome through getComputationResult
 * or getConditionResult, and both throw FlexRuleExecutionException instead if a runtime error was
 * recorded. Instances come only from the nested Builder, since the constructor is private.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceCover;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.ResultFactory;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.RiskProfile;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.Subject;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.result.FlexRuleResultImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.result.ResultImpl;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleComputationResult;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleConditionResult;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleExecutionException;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleTagInstantiation;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleVariableRequire;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages.MessageImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages.MessageKeyImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages.TranslationTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates FlexRule Assessment Results. Uses {@link InternalApiRepository} to fetch
 * AssessmentFactors by their name. Uses {@link KnowledgeBaseDescriptor} to determine
 * the context specific attributes of results.
 *
 */
public class ResultFactoryImpl implements ResultFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResultFactoryImpl.class);

    /**
     * Shared text for the IllegalArgumentException thrown by the methods here that reject a null
     * ExecutionScope; requireVariable is not among them.
     */
    public static final String EXECUTION_SCOPE_MUST_NOT_BE_NULL = "ExecutionScope must not be null.";

    //region private fields
    private final List<FlexRuleResult> results = new ArrayList<>();
    /**
     * Filled only by generateAssessmentFactor, in call order, and unwrapped to the engine
     * delegates when the computation result is built.
     */
    private final List<AssessmentFactor> assessmentFactors = new ArrayList<>();

    /**
     * Keeps insertion order and skips a requirement equal to one already present; the same set
     * goes into both the computation result and the condition result.
     */
    private final LinkedHashSet<FlexRuleVariableRequire> variableRequires = new LinkedHashSet<>();

    /**
     * Filled only by assignTagToFactor, in insertion order and without equal duplicates.
     */
    private final LinkedHashSet<FlexRuleTagInstantiation> tagInstantiations = new LinkedHashSet<>();

    /**
     * Repository queried by generateAssessmentFactor to resolve factor names.
     */
    private final InternalApiRepository afRepo;
    /**
     * Passed to every result and to the tag builder, and queried for message descriptors by key in
     * addMessage.
     */
    private final KnowledgeBaseDescriptor kbDescriptor;
    private final Language language;
    private final RiskProfile riskProfile;

    /**
     * Stays null until the first generateRuntimeError call; being non-null is what makes
     * errorOccured true and makes both result getters throw.
     */
    private StringBuilder error;
    /**
     * Defaults to false, so getConditionResult reports false unless setConditionResult was called.
     */
    private boolean conditionResult;

    //endregion

    //region Constructors

    private ResultFactoryImpl(Builder builder) {
        // Each checkNotNull throws NullPointerException when the matching Builder setter was not
        // called, so a factory cannot be created with a missing dependency.
        afRepo = Preconditions.checkNotNull(builder.afRepo);
        kbDescriptor = Preconditions.checkNotNull(builder.kbDescriptor);
        // Parsed once here; the parsed value goes to every result, and its toString is the
        // language code used in message translation templates.
        language = Language.parse(Preconditions.checkNotNull(builder.language));
        riskProfile = Preconditions.checkNotNull(builder.riskProfile);
    }

    //endregion

    //region Implementation of ResultFactory Interface

    @Override
    public void requireVariable(ExecutionScope implicitScope, String explicitScopeId, String variableId,
                                String parentVariableExplicitScope, String parentVariableId,
                                boolean forceDisplay, boolean optional) {

        // A null implicit scope yields a null scope id rather than an error, while a scope that is
        // neither product nor cover throws IllegalStateException.
        String implicitScopeId = determineScopeId(implicitScope);

        FlexRuleVariableRequire variableRequire = new FlexRuleVariableRequire(implicitScopeId, explicitScopeId,
                                                                              variableId, parentVariableExplicitScope,
                                                                              parentVariableId, forceDisplay,
                                                                              optional);

        // Nothing else is done with the requirement here; the engine sees it only through the two
        // result getters.
        variableRequires.add(variableRequire);
    }

    /**
     * Wraps one script-made result; the argument must be a ResultImpl, otherwise the cast below
     * throws ClassCastException.
     */
    @Override
    public FlexRuleResult generateResult(Result result, ExecutionScope scope) {
        if (result == null) {
            throw new IllegalArgumentException("Argument must not be null.");
        }
        if (scope == null) {
            throw new IllegalArgumentException(EXECUTION_SCOPE_MUST_NOT_BE_NULL);
        }

        // Two layers are built: the engine-side result from the unwrapped delegate, the scope's
        // covered-risk-type name, the descriptor and the language, then the api-side wrapper that
        // the script receives.
        FlexRuleResult flexRuleResult = new FlexRuleResultImpl(
                new com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.FlexRuleResultImpl(
                                       ((ResultImpl) result).getDelegate(),
                                       getTorcFromScope(scope),
                                       kbDescriptor,
                                       language));

        // The object returned to the script is the one kept here, so getComputationResult later
        // unwraps exactly these results, in creation order.
        this.results.add(flexRuleResult);

        return flexRuleResult;
    }

    /**
     * Yields the name of the covered risk type only for an InsuranceCover whose type is set; an
     * InsuranceProduct scope or a cover without a type gives null, which is passed on to the
     * result as is.
     */
    private String getTorcFromScope(ExecutionScope scope) {
        if (scope == null) {
            throw new IllegalArgumentException(EXECUTION_SCOPE_MUST_NOT_BE_NULL);
        }

        if (scope instanceof InsuranceCover) {
            if (((InsuranceCover) scope).getTypeOfRiskCovered() != null) {
                return ((InsuranceCover) scope).getTypeOfRiskCovered().getName();
            }
        }
        return null;
    }

    /**
     * Convenience overload that excludes no attributes.
     */
    @Override
    public FlexRuleResult generateResult(Result[] results, ExecutionScope scope) {

        return generateResult(results, scope, Collections.emptyList());
    }

    @Override
    public FlexRuleResult generateResult(Result[] results, ExecutionScope scope, List<String> excludedAttributes) {
        if (scope == null) {
            throw new IllegalArgumentException(EXECUTION_SCOPE_MUST_NOT_BE_NULL);
        }
        // Checked after the scope, so when both arguments are null the exception carries the scope
        // message.
        if (results == null || results.length == 0) {
            throw new IllegalArgumentException("Argument must not be null or empty.");
        }

        // map api Result[] to internalapi.assessment.result.Result[]
        com.weldatec.reflex.ras.internalapi.assessment.result.Result[] internalResults =
                Arrays.stream(results).map(
                        result -> ((ResultImpl) result).getDelegate())
                        .toArray(com.weldatec.reflex.ras.internalapi.assessment.result.Result[]::new);

        // Same two-layer wrapping as the single-result overload, but with the unwrapped array and
        // the excluded attribute names.
        FlexRuleResult flexRuleResult = new FlexRuleResultImpl(
                new com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.FlexRuleResultImpl(
                                                                                      internalResults,
                                                                                      getTorcFromScope(scope),
                                                                                      excludedAttributes,
                                                                                      kbDescriptor,
                                                                                      language));

        this.results.add(flexRuleResult);

        return flexRuleResult;
    }

    /**
     * Maps a scope to the name of a product-level variable context: a product uses its own and a
     * cover uses its product's, so a cover and its product get the same id.
     */
    private String determineScopeId(ExecutionScope scope) {
        if (scope == null) {
            return null;
        }
        AssessmentVariableContext context;
        if (scope instanceof InsuranceProduct) {
            context = (((InsuranceProduct) scope).getAsScope());
        } else if (scope instanceof InsuranceCover) {
            context = (((InsuranceCover) scope).getInsuranceProduct().getAsScope());
        } else {
            throw new IllegalStateException("Unknown FlexRuleContainingObject subclass " + scope.getClass().toString());
        }

        return context.getName();
    }

    @Override
    public void generateAssessmentFactor(String afName) {
        // The repository lookup happens right away, so its handling of an unknown name decides
        // what this call does.
        assessmentFactors.add(new AssessmentFactorImpl(afRepo.retrieveFactorByName(afName)));
    }

    /**
     * Creates a result from a type name alone, with the same wrapping as the other overloads and
     * the scope checked before the type.
     */
    @Override
    public FlexRuleResult generateResult(String resultType, ExecutionScope scope) {
        if (scope == null) {
            throw new IllegalArgumentException(EXECUTION_SCOPE_MUST_NOT_BE_NULL);
        }
        if (resultType == null) {
            throw new IllegalArgumentException("Argument must not be null.");
        }

        FlexRuleResult result = new FlexRuleResultImpl(
                new com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.FlexRuleResultImpl(
                                                                              resultType,
                                                                              getTorcFromScope(scope),
                                                                              kbDescriptor,
                                                                              language));
        this.results.add(result);
        return result;
    }

    /**
     * Meant to run after the script finishes; a recorded runtime error takes precedence over all
     * collected data.
     */
    @Override
    public FlexRuleComputationResult getComputationResult() throws FlexRuleExecutionException {
        if (this.error != null) {
            throw new FlexRuleExecutionException(error.toString());
        }

        // The casts hold because both lists are private and filled only by this class with
        // FlexRuleResultImpl and AssessmentFactorImpl instances.
        return new FlexRuleComputationResult(
                results.stream().map(result -> ((FlexRuleResultImpl) result).getDelegate()).collect(Collectors.toList()),
                assessmentFactors.stream().map(factor -> ((AssessmentFactorImpl) factor).getDelegate()).collect(Collectors.toList()),
                this.variableRequires,
                this.tagInstantiations);
    }

    /**
     * Errors accumulate rather than replace: reporting "a" and then "b" gives "a; b" as the later
     * exception message.
     */
    @Override
    public void generateRuntimeError(String message) {
        if (error == null) {
            error = new StringBuilder(message);
        } else {
            error.append("; ");
            error.append(message);
        }
    }

    @Override
    public boolean errorOccured() {
        return error != null;
    }

    /**
     * Returns the same joined text the getters put into their exception, or null when no error was
     * recorded.
     */
    @Override
    public String getErrorMessage() {
        if (error == null) {
            return null;
        }
        return error.toString();
    }

    /**
     * obj must not be null, since its toString is called directly; output appears only when debug
     * logging is enabled for this class.
     */
    @Override
    public void debug(Object obj) {

        LOGGER.debug(obj.toString());
    }

    /**
     * Only logged at warn level; unlike generateRuntimeError it changes neither the results nor
     * errorOccured.
     */
    @Override
    public void generateRuntimeWarning(String message) {

        LOGGER.warn(message);
    }

    /**
     * Throws on a recorded error like getComputationResult, and otherwise passes only the
     * condition flag and the variable requirements, leaving results, factors and tags out.
     */
    @Override
    public FlexRuleConditionResult getConditionResult() throws FlexRuleExecutionException {
        if (this.error != null) {
            throw new FlexRuleExecutionException(error.toString());
        }

        return new FlexRuleConditionResult(conditionResult, variableRequires);
    }

    @Override
    public void setConditionResult(boolean conditionResult) {
        this.conditionResult = conditionResult;
    }

    /**
     * The subject's delegate is cast to the internal messages Subject, so the subject must wrap
     * one.
     */
    @Override
    public void addMessage(String typeValue, Subject subject, String messageKey) {
        com.weldatec.reflex.ras.internalapi.assessment.messages.Subject internalSubject =
                (com.weldatec.reflex.ras.internalapi.assessment.messages.Subject) subject.getDelegate();

        // The type text is upper-cased before the enum lookup, so "warning" is looked up as
        // "WARNING"; an unknown name makes valueOf throw IllegalArgumentException, and a null type
        // throws NullPointerException.
        com.weldatec.reflex.ras.internalapi.assessment.messages.Message.Type type
                = com.weldatec.reflex.ras.internalapi.assessment.messages.Message.Type.valueOf(
                        StringUtils.upperCase(typeValue));

        // Runs after the type lookup, so a bad type fails before an unknown key would be noticed.
        MessageDescriptor messageDescriptor = kbDescriptor.getMessageDescriptor(messageKey);

        if (messageDescriptor == null) {
            throw new IllegalArgumentException("Unknown message key.");
        }

        // The template pairs the factory's language code with the subject and the message
        // descriptor.
        TranslationTemplate template = new TranslationTemplate(language.toString(),
                                                               internalSubject,
                                                               messageDescriptor);

        MessageKeyImpl cmk = new MessageKeyImpl(messageKey);

        // The message is then recorded in two places: on the internal subject's own message list
        // and on the risk profile, the latter with the raw key and the api subject.
        MessageImpl message = new MessageImpl(type, cmk, template, internalSubject);

        //add message to internal data structure
        internalSubject.getMessages().add(message);

        //add message to risk profile
        riskProfile.addMessage(type, messageKey, subject);
    }

    /**
     * A failed tag build does not throw to the script; it becomes a runtime error that surfaces
     * only when a result getter is called.
     */
    @Override
    public void assignTagToFactor(String factorId, String tagName, Object value) {
        try {
            Object tagValue;
            // Numbers go to BigDecimal through their string form, so Integer 3 becomes 3 and
            // Double 0.1 becomes exactly 0.1 rather than its binary expansion; a Double NaN or
            // infinity has no decimal form and makes the constructor throw NumberFormatException,
            // which is not caught here.
            if (value instanceof Number) {
                tagValue = new BigDecimal(value.toString());
            } else {
                // Non-numeric values, including null, reach the builder unchanged.
                tagValue = value;
            }
            // Built against the knowledge base descriptor; a BuilderException raised by build is
            // caught below.
            tagInstantiations.add(
                    FlexRuleTagInstantiation.builder(kbDescriptor)
                    .withFactorId(factorId)
                    .withTagName(tagName)
                    .withValue(tagValue)
                    .build());
        } catch (FlexRuleTagInstantiation.BuilderException e) {
            generateRuntimeError(e.getMessage());
        }
    }

    //endregion

    //region Builder

    public static class Builder {
        /**
         * Handed to the factory for factor lookups by name.
         */
        private InternalApiRepository afRepo;
        private KnowledgeBaseDescriptor kbDescriptor;
        /**
         * Raw language text, parsed with Language.parse when the factory is created.
         */
        private String language;
        /**
         * Receives each message added through addMessage, next to the subject's own list.
         */
        private RiskProfile riskProfile;

        /**
         * initialized the underlying {@link InternalApiRepository}
         *
         * @param apiRepository the underlying {@link InternalApiRepository}
         * @return itself
         */
        public Builder withInternalApiRepository(InternalApiRepository apiRepository) {
            this.afRepo = apiRepository;
            return this;
        }

        /**
         * initialize the underlying {@link KnowledgeBaseDescriptor}
         *
         * @param kbDescriptor the underlying {@link KnowledgeBaseDescriptor}
         * @return itself
         */
        public Builder withKnowledgeBaseDescriptor(KnowledgeBaseDescriptor kbDescriptor) {
            this.kbDescriptor = kbDescriptor;
            return this;
        }

        /**
         * initialize the language that is used via this class to return generated messages
         *
         * @param language the language that is used via this class to return generated messages
         * @return itself
         */
        public Builder language(String language) {
            this.language = language;
            return this;
        }

        /**
         * initialize the risk profile to which generated messages are added
         *
         * @param riskProfile the risk profile to which generated messages are added
         * @return itself
         */
        public Builder withRiskProfile(RiskProfile riskProfile) {
            this.riskProfile = riskProfile;
            return this;
        }

        /**
         * build an instance of {@link ResultFactoryImpl}
         *
         * @return a ready to use instance of {@link ResultFactoryImpl}
         */
        public ResultFactory build() {
            // The constructor rejects any of the four settings still left null with
            // NullPointerException, and it parses the language string.
            return new ResultFactoryImpl(this);
        }
    }
    //endregion
}
