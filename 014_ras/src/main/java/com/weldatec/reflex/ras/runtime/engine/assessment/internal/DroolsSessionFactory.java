/*
 * Builds a Drools KieSession for one knowledge base and prepares it for an assessment run.
 * createAndInitSession gets a compiled KieBase from KieBaseManager and wraps the new session in a
 * DroolsSessionContext together with the knowledge base and risk profile. It then registers the
 * helper objects the rules reach as named globals and runs the application/product and
 * product-collection initializers. Finally it inserts the profile's assessment factors and its
 * variables that have values as facts. The steps share the context object: initGeneral stores the
 * context factory and variable manager on it and later steps read them back, so the order inside
 * createAndInitSession must be kept.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.ContextFactory;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProductManager;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.ProductScope;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultTypeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsContextFactory;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsFactorManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsLoggerImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsResultFactory;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsScopeManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsTagManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsVariableManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.GlobalContextImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.InsuranceProductManagerImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.expression.ExpressionHelperImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages.MessageFactoryImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values.ValueFactoryImpl;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import javax.inject.Provider;

import org.kie.api.KieBase;
import org.kie.api.runtime.KieSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DroolsSessionFactory {

    private static final Logger LOG = LoggerFactory.getLogger(DroolsSessionFactory.class);

    @Autowired
    private KieBaseManager kieBaseManager;

    @Autowired
    private ProductCollectionInitializer productCollectionInitializer;

    /**
     * These helper beans are injected as Providers and resolved with get() at each session
     * creation rather than once at startup, so a bean scope other than singleton gives each
     * session its own instance; initGeneral sets knowledge-base specific data such as masterdata,
     * language or the knowledge base id on most of them.
     */
    @Autowired
    private Provider<DroolsResultFactory> droolsResultFactoryProvider;

    @Autowired
    private Provider<DroolsLoggerImpl> droolsLoggerProvider;

    @Autowired
    private Provider<DroolsVariableManager> droolsVariableManagerProvider;

    @Autowired
    private Provider<ExpressionHelperImpl> expressionHelperProvider;

    @Autowired
    private Provider<DroolsTagManager> tagManagerProvider;

    @Autowired
    private LookupTableCache lookupTableCache;

    // Touch the masterdata descriptor classes so they are loaded eagerly
    static {
        LanguageDescriptor.class.getName();
        AssessmentVariableDescriptor.class.getName();
        AbstractDataTypeDescriptor.class.getName();
        ResultTypeDescriptor.class.getName();
    }

    /**
     * Each call builds a separate KieSession; only the underlying KieBase is shared between
     * sessions, through the cache in KieBaseManager.
     */
    public DroolsSessionContext createAndInitSession(KnowledgeBase knowledgeBase, OutputRiskProfile riskProfile, InternalApiRepository afRepo) {

        KieSession droolsSession = createSession(knowledgeBase);

        DroolsSessionContext session = new DroolsSessionContext(knowledgeBase, riskProfile, droolsSession);

        // initGeneral must run before initAssessmentFactors, which reads the context factory that
        // initGeneral stores on the context.
        initGeneral(session, afRepo);

        initApplicationAndProducts(session);

        initProductCollection(session);

        initAssessmentFactors(session);

        initAssessmentVariables(session);

        LOG.debug("Successfully initialized new drools session for knowledgeBase {}", knowledgeBase);

        return session;

    }

    private KieSession createSession(KnowledgeBase knowledgeBase) {

        // The KieBase is looked up in, or compiled into, the shared cache; only the session
        // created from it is new per call.
        KieBase kieBase = kieBaseManager.getKieBase(knowledgeBase);

        KieSession session = kieBase.newKieSession();

        LOG.debug("Successfully created new drools session for knowledgeBase {}", knowledgeBase);

        return session;

    }

    /**
     * Registers the globals the rules can use under fixed string names; each name passed to
     * setGlobal is the identifier the rule files refer to, so renaming one here breaks the rules
     * that use it.
     */
    private void initGeneral(DroolsSessionContext context, InternalApiRepository repo) {

        KieSession session = context.getSession();
        KnowledgeBase knowledgeBase = context.getKnowledgeBase();
        KnowledgeBaseId knowledgeBaseId = knowledgeBase.getId();

        DroolsLoggerImpl droolsLogger = droolsLoggerProvider.get();
        droolsLogger.setKnowledgeBaseId(knowledgeBaseId);
        session.setGlobal("LOGGER", droolsLogger);

        DroolsResultFactory resultFactory = droolsResultFactoryProvider.get();
        // The result factory is prepared here but only registered as RESULT_FACTORY further down,
        // next to the variable manager.
        resultFactory.setMasterData(knowledgeBase.getMasterdata());
        session.setGlobal("SCOPE_MANAGER", new DroolsScopeManager());

        // One ValueFactoryImpl instance is shared: it is registered as VALUE_FACTORY and also
        // handed to the variable manager and the expression helper, so all three create values
        // through the same object.
        ValueFactoryImpl valueFactory = new ValueFactoryImpl();
        session.setGlobal("VALUE_FACTORY", valueFactory);

        DroolsFactorManager factorManager = new DroolsFactorManager(repo);
        // The factor manager keeps a reference back to this session in addition to being a global
        // inside it.
        factorManager.setDroolsSession(session);
        session.setGlobal("FACTOR_MANAGER", factorManager);

        DroolsVariableManager variableManager = droolsVariableManagerProvider.get();
        variableManager.setMasterdata(knowledgeBase.getMasterdata());
        variableManager.setValueFactory(valueFactory);
        variableManager.setInternalApiRepository(repo);
        variableManager.setLanguage(context.getLanguage());

        session.setGlobal("VARIABLE_MANAGER", variableManager);
        session.setGlobal("RESULT_FACTORY", resultFactory);
        session.setGlobal("GLOBAL_SCOPE", new GlobalContextImpl());
        // The lookup table provider comes from the injected cache, chosen per knowledge base.
        session.setGlobal("LOOKUP_TABLE_PROVIDER", lookupTableCache.getProvider(knowledgeBase));

        ExpressionHelperImpl expressionHelper = expressionHelperProvider.get();
        expressionHelper.setMasterdata(knowledgeBase.getMasterdata());
        expressionHelper.setValueFactory(valueFactory);
        session.setGlobal("EXPRESSION_HELPER", expressionHelper);

        // The message factory is built with the context's masterdata and language, so messages
        // follow the session's language.
        session.setGlobal("MESSAGE_FACTORY", new MessageFactoryImpl(context.getMasterdata(), context.getLanguage()));

        ContextFactory contextFactory = new DroolsContextFactory();
        session.setGlobal("CONTEXT_FACTORY", contextFactory);

        DroolsTagManager tagManager = tagManagerProvider.get();
        session.setGlobal("TAG_MANAGER", tagManager);

        // Stored on the context so later steps, such as initAssessmentFactors, use the same
        // instances the rules see as globals.
        context.setVariableManager(variableManager);
        context.setContextFactory(contextFactory);

        // InsuranceProductManagerImpl is given the session itself rather than the context.
        InsuranceProductManager insuranceProductManager = new InsuranceProductManagerImpl(session);
        session.setGlobal("INSURANCE_PRODUCT_MANAGER", insuranceProductManager);
    }

    private void initApplicationAndProducts(DroolsSessionContext context) {
        new ApplicationAndProductInitializer(context).initApplicationAndProducts();
    }

    private void initProductCollection(DroolsSessionContext context) {
        // This method always delegates; the decision whether a product collection is set up is
        // made inside the injected initializer.
        productCollectionInitializer.initProductCollectionIfRequired(context);
    }

    private void initAssessmentFactors(DroolsSessionContext context) {
        KieSession session = context.getSession();
        RiskProfile riskProfile = context.getRiskProfile();

        LOG.debug("Inserting AssessmentFactors {} into drools session", riskProfile.getAssessmentFactors());

        // Each factor is inserted as a fact and also as a dependency from the graph root tagged
        // INITIAL_FACTORS. The dependency id is the factor's position in iteration order as a
        // string: with three factors the ids are "0", "1" and "2", because i++ passes the current
        // value and then increments.
        int i = 0;
        for (AssessmentFactor assessmentFactor : riskProfile.getAssessmentFactors()) {
            session.insert(assessmentFactor);

            session.insert(context.getContextFactory().createDependency(
                    VariableGraphNode.ROOT,
                    assessmentFactor,
                    Integer.toString(i++),
                    VariableGraphContext.INITIAL_FACTORS
            ));
        }
    }

    private void initAssessmentVariables(DroolsSessionContext context) {
        KieSession session = context.getSession();
        RiskProfile riskProfile = context.getRiskProfile();

        LOG.debug("Inserting Variables {} into drools session", riskProfile.getVariables());

        for (Variable<?> variable : riskProfile.getVariables()) {
            // Variables without a value are not inserted at all, so rules never see them as facts.
            // When the variable's context is a ProductScope, its scope object is inserted as well,
            // giving rules that match on the scope a fact to join against.
            if (variable.isValueSet()) {
                session.insert(variable);
                if (variable.getContext() instanceof ProductScope) {
                    session.insert(variable.getScope());
                }
            }
        }
    }
}
