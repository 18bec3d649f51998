/*
 * Runs a risk assessment of an application against a knowledge base by combining a Drools rule
 * session with FlexRule execution. `assess` builds an output risk profile from the application and
 * obtains an initialised session from the factory. `performAssessment` then loops: it fires rules,
 * copies factors into the profile, instantiates results and tags, and runs FlexRules, repeating
 * while they report changes. Afterwards the facts left in the session are harvested into the
 * profile and the response. The session is disposed on every exit, and failures are unwrapped to
 * surface an AssessmentEngineException raised inside a rule consequence.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.domain.model.application.Application;
import com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngine;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineException;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineResponse;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentResult;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.NonLeaf;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractSimpleDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.drools.DroolsSessionHelper;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleExecutionEngine;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleExecutionException;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.RiskProfileImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.ResultAttributeFactory;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DroolsVariableCalculationRequest;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.FactHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AssessmentEngineImpl implements AssessmentEngine {

    private static final Logger LOG = LoggerFactory.getLogger(AssessmentEngineImpl.class);

    /**
     * Only collaborators are held in fields; all per-assessment state lives in locals and the
     * session created inside assess, so the instance keeps nothing between calls.
     */
    private final DroolsSessionFactory droolsSessionFactory;
    private final FlexRuleExecutionEngine flexRuleEngine;
    private final ResultAttributeFactory resultAttributeFactory;
    private final TagHandler tagHandler;

    public AssessmentEngineImpl(
            DroolsSessionFactory droolsSessionFactory,
            FlexRuleExecutionEngine flexRuleEngine,
            ResultAttributeFactory resultAttributeFactory,
            TagHandler tagHandler) {
        this.droolsSessionFactory = droolsSessionFactory;
        this.flexRuleEngine = flexRuleEngine;
        this.resultAttributeFactory = resultAttributeFactory;
        this.tagHandler = tagHandler;
    }

    /**
     * Any RuntimeException is rethrown as a nested AssessmentEngineException where one can be
     * found. The Drools session is disposed in every case once it has been created.
     */
    @Override
    public AssessmentEngineResponse assess(
            Application application,
            KnowledgeBase knowledgeBase,
            InternalApiRepository repo) {

        LOG.debug("assess() called with knowledgeBase = {}", knowledgeBase);

        // The same profile object is handed to the session factory, filled with messages, labels
        // and groups below, and finally returned in the response.
        OutputRiskProfile outputRiskProfile = createOutputRiskProfile(application, knowledgeBase, repo);

        // Declared outside the try so the finally block can dispose it. It stays null if creating
        // the session throws.
        KieSession droolsSession = null;
        try {

            // The returned context bundles the session, knowledge base and risk profile;
            // performAssessment, instantiateResults and executeFlexRules read everything they need
            // from it.
            DroolsSessionContext session = droolsSessionFactory.createAndInitSession(
                    knowledgeBase, outputRiskProfile, repo);
            droolsSession = session.getSession();
            // All rule firing and FlexRule reruns finish inside this call, so every read below
            // sees only the session's final state and must come after it.
            performAssessment(knowledgeBase, application, repo, outputRiskProfile, session);

            // Constraints are gathered first because RequireHandler needs them to process the
            // Require facts on the next lines.
            VariableConstraints constraints = new VariableConstraints(
                    DroolsSessionHelper.getObjectsFromSession(droolsSession, AssessmentVariableConstraints.class));

            Collection<Require> requires = DroolsSessionHelper.getObjectsFromSession(droolsSession, Require.class);
            new RequireHandler(repo, outputRiskProfile, constraints, requires).handleRequires();

            Collection<Message> validationMessages = DroolsSessionHelper.getObjectsFromSession(droolsSession,
                    Message.class);
            outputRiskProfile.addMessages(validationMessages);

            Collection<Label> labels = DroolsSessionHelper.getObjectsFromSession(droolsSession, Label.class);
            outputRiskProfile.addLabels(labels);

            Collection<StructuringFormGroup> structuringFormGroups = DroolsSessionHelper
                    .getObjectsFromSession(droolsSession, StructuringFormGroup.class);
            // Groups are added to the profile one at a time, in the order the session returns
            // them.
            for (StructuringFormGroup structuringFormGroup : structuringFormGroups) {
                outputRiskProfile.addStructuringFormGroup(structuringFormGroup);
            }

            // Runs only after all passes, so that every calculation request still in the session
            // is seen.
            assignTagsToCalculatedVariables(droolsSession, repo);

            // Of all assessment variables in the session, only those matching the calculated
            // predicate are stored on the profile.
            outputRiskProfile.setCalculatedVariables(DroolsSessionHelper.getAssessmentVariablesFromSession(droolsSession)
                    .stream()
                    .filter(Variable.CALCULATED_PREDICATE)
                    .collect(Collectors.toList()));

            Response response = new Response();

            // Converted with the application's language, so product data comes from the knowledge
            // base's masterdata for that language.
            response.setSelectedInsuranceProducts(extractSelectedInsuranceProductsFrom(droolsSession, knowledgeBase, application.getLanguage()));
            response.setRiskProfile(outputRiskProfile);
            response.setQuestionnaireInformation(new QuestionnaireInformationImpl(droolsSession, application.getQuestionnaireToken()));
            response.setNonLeafs(calculateNonLeafs(droolsSession));
            response.setHasSubQuestionInfo(new HasSubQuestionInformation(droolsSession));

            return response;
        } catch (RuntimeException e) {
            // Throws either the original exception or an AssessmentEngineException found nested
            // inside a rule consequence failure; the finally block below still disposes the
            // session.
            throw findContainedAssessmentEngineExceptionOrReturn(e);
        } finally {
            LOG.debug("assess() done, disposing drools session");
            if ( droolsSession != null ) {
                droolsSession.dispose();
            }
        }
    }

    /**
     * Converts the internal product facts in the session into domain products. Rider facts are
     * skipped as top-level entries; instead each base product's riders are selected by name on the
     * domain product created for it. Example: base product A with riders R1 and R2 yields one
     * domain product A with R1 and R2 selected, and no separate entries for R1 or R2 even if they
     * exist as facts.
     */
    private Collection<com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct> extractSelectedInsuranceProductsFrom(KieSession droolsSession,
                                                                                                                                      KnowledgeBase knowledgeBase,
                                                                                                                                      Language language) {


        // One factory serves all products of this call; it resolves product types by name against
        // the masterdata.
        final InsuranceProduct.Factory insuranceProductFactory = new InsuranceProduct.Factory(knowledgeBase.getMasterdata(), language);

        return DroolsSessionHelper
                .getObjectsFromSession(droolsSession, com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct.class).stream()
                .filter(product -> !product.isRider()) //leave base products in the list
                .map(product -> {
                com.weldatec.reflex.ras.core.domain.model.application.InsuranceProduct res = insuranceProductFactory
                        .createInsuranceProductOfType(product.getName());
                //select all riders of the base product in the list
                product.getRiders().forEach(rider -> res.selectRider(rider.getName()));
                return res;
        }).collect(Collectors.toList());
    }

    /**
     * Repeats rule firing and FlexRule execution until a FlexRule run leaves the profile
     * unchanged. Each pass fires rules, adds every AssessmentFactor fact to the profile,
     * instantiates results, instantiates tags, runs FlexRules and instantiates tags again. No pass
     * limit exists here, so the loop ends only when executeFlexRules returns false.
     */
    private void performAssessment(
            KnowledgeBase knowledgeBase,
            Application application,
            InternalApiRepository repo,
            OutputRiskProfile outputRiskProfile,
            DroolsSessionContext session) {

        // Created once per assessment and passed to every FlexRule run, so its value carries over
        // between loop passes instead of restarting at zero.
        AtomicInteger flexruleDependencyIndex = new AtomicInteger(0);
        KieSession droolsSession = session.getSession();

        boolean reRunDrools;

        do {
            droolsSession.fireAllRules();
            DroolsSessionHelper.getObjectsFromSession(droolsSession, AssessmentFactor.class).forEach(
                    outputRiskProfile::addAssessmentFactor);
            instantiateResults(session, knowledgeBase.getId(), application.getLanguage());
            tagHandler.instantiateTags(droolsSession);
            // True only when the FlexRules marked their profile dirty, in which case the session
            // has already been prepared for another firing.
            reRunDrools = executeFlexRules(session, flexruleDependencyIndex, repo);
            tagHandler.instantiateTags(droolsSession);
        } while (reRunDrools);
    }


    /**
     * Collects the scoped variable id of each NonLeaf fact; the set merges facts that share an id.
     */
    private Set<String> calculateNonLeafs(KieSession session) {
        final Set<String> nonLeafs = new HashSet<>();
        for (NonLeaf nonLeaf : DroolsSessionHelper.getObjectsFromSession(session, NonLeaf.class)) {
            nonLeafs.add(nonLeaf.getScopedVariableId());
        }
        return nonLeafs;
    }

    /**
     * For every AssessmentResult fact, adds a result for the fact's factor to its rule cover
     * result, instantiates it with the fact's type, and attaches one converted attribute per
     * entry. Runs on every pass; results from the previous pass are deleted when FlexRules change
     * the profile, so they are built afresh.
     */
    protected void instantiateResults(DroolsSessionContext context, KnowledgeBaseId knowledgeBaseId, Language language) {

        Collection<AssessmentResult> results = DroolsSessionHelper
                .getObjectsFromSession(context.getSession(), AssessmentResult.class);

        for (AssessmentResult result : results) {
            AssessmentFactorRuleCoverResult instantiatedResult = result.getTorc()
                    .addResult(result.getFactor());
            instantiatedResult.instantiate(result.getType());

            for (AssessmentResultAttribute attribute : result.getAttributes()) {
                ResultAttribute<?> resultAttribute =
                        createResultAttribute(context.getKnowledgeBase(), language, instantiatedResult, attribute);
                instantiatedResult.withAttribute(resultAttribute);
            }
        }
    }

    /**
     * Takes the data type from the attribute's masterdata descriptor and treats the value's string
     * form as a message key. If masterdata has a message under that key, the display text is its
     * translation into the language; otherwise the raw string is used. Example: value "X" with no
     * message "X" gives display text "X". The descriptor must exist and the value must be
     * non-null, since both are dereferenced.
     */
    private ResultAttribute<?> createResultAttribute(KnowledgeBase knowledgeBase,
            Language language, AssessmentFactorRuleCoverResult instantiatedResult,
            AssessmentResultAttribute attribute) {

        KnowledgeBaseDescriptor masterdata = knowledgeBase.getMasterdata();
        ResultAttributeDescriptor resultAttributeDescriptor = masterdata.getResultAttribute(attribute.getName());
        AbstractSimpleDataTypeDescriptor resultAttributeType = resultAttributeDescriptor.getDataType();
        MessageDescriptor referencedTranslation = masterdata.getMessageDescriptor(attribute.getValue().toString());

        return resultAttributeFactory.createResultAttribute(
                instantiatedResult,
                resultAttributeType, attribute.getName(), attribute.getValue(),
                new KnowledgeBaseFormatProvider(masterdata), language, referencedTranslation != null ?
                        TranslationService.translate(language.toString(), referencedTranslation) :
                        attribute.getValue().toString()
        );

    }

    /**
     * Only one shape is unwrapped: ConsequenceException, then PropertyAccessException, then
     * InvocationTargetException, whose target is an AssessmentEngineException. Any other chain, or
     * a break at any level, returns the exception unchanged.
     */
    private RuntimeException findContainedAssessmentEngineExceptionOrReturn(RuntimeException exception) {
        if ( exception instanceof AssessmentEngineException ) {
            return exception;
        }

        // unwrap an AssessmentEngineException thrown from within a rule consequence
        if ( isThrowableOfClass(exception, "org.kie.api.runtime.rule.ConsequenceException") ) {
            Throwable cause = exception.getCause();
            if ( isThrowableOfClass(cause, "org.mvel2.PropertyAccessException") ) {
                Throwable propertyCause = cause.getCause();
                if ( propertyCause instanceof InvocationTargetException ) {
                    Throwable targetException = ((InvocationTargetException)propertyCause).getTargetException();
                    if ( targetException instanceof AssessmentEngineException ) {
                        return (AssessmentEngineException)targetException;
                    }
                }
            }
        }
        return exception;
    }

    private boolean isThrowableOfClass(Throwable t, String className) {
        // Compares exact runtime class names, so subclasses do not match and the Drools and MVEL
        // types need not be referenced directly; a null throwable gives false.
        return t != null && t.getClass().getName().equals(className);
    }

    /**
     * Inserts every profile factor that has no fact handle in the session yet, so the next rule
     * pass can react to factors the FlexRules added. Factors are collected first and inserted
     * afterwards.
     */
    private void insertInferredFactorsIntoDroolsSession(KieSession session, RiskProfile outputRiskProfile) {
        LOG.trace("Checking for inferred Factors generated by FlexRules to be inserted into drools session");
        Set<AssessmentFactor> factorsToBeAdded = Sets.newHashSet();
        for (AssessmentFactor assessmentFactor : outputRiskProfile.getAssessmentFactors()) {
            FactHandle factHandle = session.getFactHandle(assessmentFactor);
            if ( factHandle == null ) {
                factorsToBeAdded.add(assessmentFactor);
            }
        }

        if ( factorsToBeAdded.isEmpty() ) {
            LOG.trace("No additional inferred Factors were added by FlexRules");
        } else {
            LOG.trace("Inserting the following new inferred Factors into drools session: {}", factorsToBeAdded);
            for (AssessmentFactor assessmentFactor : factorsToBeAdded) {
                session.insert(assessmentFactor);
            }
        }
    }

    /**
     * Seeds the profile with the application's products, factors and variables, plus the
     * masterdata, repository, locale and language string.
     */
    private OutputRiskProfile createOutputRiskProfile(Application application, KnowledgeBase knowledgeBase,
            InternalApiRepository afRepo) {
        List<com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct> products = application
                .getInsuranceProducts();
        Set<AssessmentFactor> factors = application.getAssessmentFactors();
        RiskProfileImpl outputRiskProfile = new RiskProfileImpl(application.getLanguage().getLocale(), products, factors, application.getVariables(),
                knowledgeBase.getMasterdata(), afRepo, application.getLanguage().toString() );
        LOG.trace("Created initial riskProfile with products = {}, initialFactors = {}, variables = {}",
                products, factors, application.getVariables());
        return outputRiskProfile;
    }

    /**
     * Calls FlexRule instances as part of the assessment. Informs the drools session about changes.
     *
     * @param session                  drools session in which execution is happening
     * @param flexruleDependencyIndex  a counter shared across the FlexRule runs of one assessment
     * @return <code>true</code> if assessment has to be rerun because FlexRules modified the RiskProfile.
     */
    private boolean executeFlexRules(DroolsSessionContext session, AtomicInteger flexruleDependencyIndex,
            InternalApiRepository afRepo) {
        try {

            // Adapter profile given to the FlexRule engine. It wraps the session, its risk
            // profile, context factory and variable manager, and the shared counter, and it
            // records whether the run changed anything.
            final com.weldatec.reflex.ras.core.adapter.flexrule.internal.RiskProfileImpl flexRuleRiskProfile =
                    new com.weldatec.reflex.ras.core.adapter.flexrule.internal.RiskProfileImpl(session.getKnowledgeBase().getMasterdata(),
                            session.getRiskProfile(), session.getSession(), session.getContextFactory(),
                            session.getVariableManager(), flexruleDependencyIndex, afRepo, session.getLanguage());

            flexRuleEngine.run(session.getKnowledgeBase(), flexRuleRiskProfile, afRepo);

            // Cleanup happens here, before returning true, so the caller's next fireAllRules
            // already sees the removed dependencies and the newly inserted factors.
            if ( flexRuleRiskProfile.isDirty() ) {
                resetModificationsMadeByFlexRules(session, flexRuleRiskProfile);
            }
            return flexRuleRiskProfile.isDirty();
        } catch (FlexRuleExecutionException e) {
            // Wrapped into an AssessmentEngineException; assess then rethrows it unchanged because
            // it already has that type.
            throw new AssessmentEngineException("Could not execute FlexRules: " + e.getMessage(), e);
        }
    }

    /**
     * Prepares the session for another rule pass after FlexRules changed the profile. The order
     * matters: dependencies are removed and new factors inserted before results are deleted, and
     * the next pass rebuilds those results.
     */
    private void resetModificationsMadeByFlexRules(
            DroolsSessionContext session,
            final com.weldatec.reflex.ras.core.adapter.flexrule.internal.RiskProfileImpl flexRuleRiskProfile) {

        // Remove the transient dependency facts created by the FlexRules from the session.
        for (FactHandle dependency : flexRuleRiskProfile.getTransientDependencies()) {
            session.getSession().delete(dependency);
        }

        // Insert factors inferred by the FlexRules that are not yet known to the session.
        insertInferredFactorsIntoDroolsSession(session.getSession(), session.getRiskProfile());

        // Delete all results; they are recreated on every run.
        session.getRiskProfile().deleteResults();
    }

    /**
     * For each DroolsVariableCalculationRequest fact, looks up the repository variable by the
     * request's scope and name and assigns the request's tags; the repository must return a
     * variable for every request.
     */
    private void assignTagsToCalculatedVariables(KieSession droolsSession, InternalApiRepository repository) {
        DroolsSessionHelper.getObjectsFromSession(droolsSession, DroolsVariableCalculationRequest.class).forEach(
                request -> repository.getVariable(request.getScope(), request.getName()).assignTags(request.getTags()));
    }

}
