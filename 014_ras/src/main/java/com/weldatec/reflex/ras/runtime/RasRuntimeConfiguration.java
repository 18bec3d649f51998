/*
 * Wires the runtime's knowledge-base, assessment, search and conversion objects into a Spring
 * context. Each @Bean method builds one object, and Spring fills its parameters by type from other
 * beans, whether declared here or elsewhere (RasCoreProperties, KnowledgeBaseRepository,
 * TagConverter). Data flows from the knowledge-base repository into the KieBaseManager and the
 * search service. The script loader and results validator feed the FlexRule engine, which feeds
 * the assessment engine. No method calls another, so every link goes through parameters and
 * declaration order does not matter. Beans are singletons shared by all requesters, except five
 * prototype-scoped ones that are created fresh per request.
 */
package com.weldatec.reflex.ras.runtime;

import com.weldatec.reflex.ras.api.product.ProductService;
import com.weldatec.reflex.ras.api.search.SearchService;
import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngine;
import com.weldatec.reflex.ras.core.service.assessment.converter.TagConverter;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.AssessmentEngineImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.DroolsSessionFactory;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.KieBaseManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.LookupTableCache;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.LookupTableCacheImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.LookupTableLoader;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.ProductCollectionInitializer;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.TagHandler;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleExecutionEngine;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleResultsValidator;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleScriptLoader;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsLoggerImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsResultFactory;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsTagManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsVariableManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.expression.ExpressionHelperImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.result.ResultAttributeFactory;
import com.weldatec.reflex.ras.runtime.engine.search.SearchEngine;
import com.weldatec.reflex.ras.runtime.engine.search.internal.AssessmentFactorSearchResultMapper;
import com.weldatec.reflex.ras.runtime.engine.search.internal.LuceneIndexReader;
import com.weldatec.reflex.ras.runtime.engine.search.internal.LuceneSearchHelper;
import com.weldatec.reflex.ras.runtime.engine.search.internal.SearchEngineImpl;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseFileSystemLoader;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseFileSystemRepository;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseFileSystemRepositoryConfig;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseFileSystemRepositoryConfigImpl;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.AssessmentCategoryExtractor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.AssessmentFactorExtractor;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.AssessmentResponseConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.KnowledgeBaseReferenceConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.StructMemberPlaceholderValueResolver;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.FlexRuleInformationConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.InsuranceCoverResultConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.InsuranceProductResultConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.ResultAttributeConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result.ResultConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.AssessmentFactorSearchVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.BooleanVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.DateVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.LabelVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.ListVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.MultipleSelectionVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.NumberVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.SingleSelectionVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.StringVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.StructVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.StructuringFormGroupVariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable.VariableConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variableformat.VariableFormatter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree.VariableGraphGeneratorFactory;
import com.weldatec.reflex.ras.runtime.service.product.internal.ProductServiceImpl;
import com.weldatec.reflex.ras.runtime.service.search.internal.LuceneQueryBuilder;
import com.weldatec.reflex.ras.runtime.service.search.internal.SearchServiceImpl;
import com.weldatec.reflex.ras.runtime.util.converter.KnowledgeBaseIdValidationParser;
import com.weldatec.reflex.ras.runtime.util.converter.PathParser;

import java.util.Set;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.support.ConversionServiceFactoryBean;

/**
 * Gives this configuration bean a fixed name instead of the one Spring derives from the class
 * name.
 */
@Configuration("RasRuntimeConfiguration")
public class RasRuntimeConfiguration {

    /**
     * The method name matters: the application context looks for a bean called conversionService
     * to convert property values. Renaming it would stop PathParser and
     * KnowledgeBaseIdValidationParser from being applied.
     */
    @Bean
    public ConversionServiceFactoryBean conversionService() {
        ConversionServiceFactoryBean bean = new ConversionServiceFactoryBean();
        // The two parsers are added on top of the default converters. Set.of is immutable and
        // rejects null or duplicate entries at startup.
        bean.setConverters(Set.of(new PathParser(), new KnowledgeBaseIdValidationParser()));
        return bean;
    }

    @Bean
    public KnowledgeBaseFileSystemLoader knowledgeBaseFileSystemLoader() {
        return new KnowledgeBaseFileSystemLoader();
    }

    /**
     * Wraps RasCoreProperties, which must exist as a bean in the context, or startup fails.
     */
    @Bean
    public KnowledgeBaseFileSystemRepositoryConfig knowledgeBaseFileSystemRepositoryConfig(RasCoreProperties rasCoreProperties) {
        return new KnowledgeBaseFileSystemRepositoryConfigImpl(rasCoreProperties);
    }

    /**
     * Spring supplies the application context itself as the ApplicationEventPublisher, alongside
     * the loader and config beans declared just above.
     */
    @Bean
    public KnowledgeBaseFileSystemRepository knowledgeBaseFileSystemRepository(KnowledgeBaseFileSystemLoader knowledgeBaseFileSystemLoader,
                                                                               KnowledgeBaseFileSystemRepositoryConfig knowledgeBaseFileSystemRepositoryConfig,
                                                                               ApplicationEventPublisher applicationEventPublisher) {
        return new KnowledgeBaseFileSystemRepository(knowledgeBaseFileSystemLoader, knowledgeBaseFileSystemRepositoryConfig, applicationEventPublisher);
    }

    @Bean
    public DroolsSessionFactory droolsSessionFactory() {
        return new DroolsSessionFactory();
    }

    /**
     * The validator and script loader are declared further down. Spring creates them first because
     * it orders construction by dependency, not by position in this class.
     */
    @Bean
    public FlexRuleExecutionEngine flexRuleExecutionEngine(FlexRuleResultsValidator flexRuleResultsValidator,
                                                            FlexRuleScriptLoader scriptLoader) {
        return new FlexRuleExecutionEngine(flexRuleResultsValidator, scriptLoader);
    }

    @Bean
    public ResultAttributeFactory resultAttributeFactory() {
        return new ResultAttributeFactory();
    }

    /**
     * Single shared instance, also handed to the assessment engine below.
     */
    @Bean
    public TagHandler tagHandler() { return new TagHandler(); }

    /**
     * Declared with the interface as return type. The implementation receives the session factory,
     * FlexRule engine, result-attribute factory and tag handler singletons.
     */
    @Bean
    public AssessmentEngine assessmentEngine(DroolsSessionFactory droolsSessionFactory,
                                             FlexRuleExecutionEngine flexRuleExecutionEngine,
                                             ResultAttributeFactory resultAttributeFactory,
                                             TagHandler tagHandler) {
        return new AssessmentEngineImpl(droolsSessionFactory, flexRuleExecutionEngine, resultAttributeFactory, tagHandler);
    }

    /**
     * Takes no constructor arguments, unlike the search service, which needs it together with the
     * repository and properties.
     */
    @Bean
    public SearchEngine searchEngine() {
        return new SearchEngineImpl();
    }

    /**
     * KnowledgeBaseRepository is resolved by type. Exactly one matching bean must exist, or
     * context startup fails.
     */
    @Bean
    public SearchService searchService(KnowledgeBaseRepository knowledgeBaseRepository,
                                       SearchEngine searchEngine,
                                       RasCoreProperties rasCoreProperties) {
        return new SearchServiceImpl(knowledgeBaseRepository, searchEngine, rasCoreProperties);
    }

    /**
     * This mapper and the three Lucene helpers below are built with no arguments, and each exists
     * once per context.
     */
    @Bean
    public AssessmentFactorSearchResultMapper assessmentFactorSearchResultMapper() {
        return new AssessmentFactorSearchResultMapper();
    }

    @Bean
    public LuceneIndexReader luceneIndexReader() {
        return new LuceneIndexReader();
    }

    @Bean
    public LuceneQueryBuilder luceneQueryBuilder() {
        return new LuceneQueryBuilder();
    }

    @Bean
    public LuceneSearchHelper luceneSearchHelper() {
        return new LuceneSearchHelper();
    }

    @Bean
    public ProductService productService() {
        return new ProductServiceImpl();
    }

    /**
     * One cache for the whole context, so anything it holds lives as long as the context does.
     */
    @Bean
    public LookupTableCache lookupTableCache() {
        return new LookupTableCacheImpl();
    }

    @Bean
    public LookupTableLoader lookupTableLoader() {
        return new LookupTableLoader();
    }

    /**
     * The loader receives the same RasCoreProperties instance as the repository config and the
     * search service.
     */
    @Bean
    public FlexRuleScriptLoader flexRuleScriptLoader(RasCoreProperties properties) {
        return new FlexRuleScriptLoader(properties);
    }

    @Bean
    public FlexRuleResultsValidator flexRuleResultsValidator() {
        return new FlexRuleResultsValidator();
    }

    /**
     * Prototype scope: every injection or lookup builds a new logger, and Spring runs no destroy
     * callbacks on it. Switching to singleton would make all requesters share one instance.
     */
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public DroolsLoggerImpl droolsLoggerImpl() {
        return new DroolsLoggerImpl();
    }

    /**
     * Gets the same repository and properties beans as the search service, so both work from one
     * knowledge-base source.
     */
    @Bean
    public KieBaseManager kieBaseManager(KnowledgeBaseRepository knowledgeBaseRepository, RasCoreProperties rasCoreProperties) {
        return new KieBaseManager(knowledgeBaseRepository, rasCoreProperties);
    }

    /**
     * Like the logger, each requester gets its own variable manager.
     */
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public DroolsVariableManager droolsVariableManager() {
        return new DroolsVariableManager();
    }

    /**
     * Prototype as well: a fresh tag manager per injection or lookup.
     */
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public DroolsTagManager droolsTagManager() {
        return new DroolsTagManager();
    }

    /**
     * Prototype as well: a fresh result factory per injection or lookup.
     */
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public DroolsResultFactory droolsResultFactory() {
        return new DroolsResultFactory();
    }

    /**
     * The last of the five prototype beans. Each requester gets a separate expression helper.
     */
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public ExpressionHelperImpl expressionHelperImpl() {
        return new ExpressionHelperImpl();
    }

    /**
     * The formatter, the graph generator factory and the resolver below are plain shared
     * singletons with no dependencies.
     */
    @Bean
    public VariableFormatter variableFormatter() {
        return new VariableFormatter();
    }

    @Bean
    public VariableGraphGeneratorFactory variableGraphGeneratorFactory() {
        return new VariableGraphGeneratorFactory();
    }

    @Bean
    public StructMemberPlaceholderValueResolver structMemberPlaceholderValueResolver() {
        return new StructMemberPlaceholderValueResolver();
    }

    @Bean
    public ProductCollectionInitializer productCollectionInitializer() {
        return new ProductCollectionInitializer();
    }

    @Bean
    public AssessmentCategoryExtractor assessmentCategoryExtractor() {
        return new AssessmentCategoryExtractor();
    }

    /**
     * This converter and the two beans after it all receive the single TagConverter component from
     * the context.
     */
    @Bean
    public SingleSelectionVariableConverter singleSelectionVariableConverter(TagConverter tagConverter) {
        return new SingleSelectionVariableConverter(tagConverter);
    }

    @Bean
    public AssessmentFactorExtractor assessmentFactorExtractor(TagConverter tagConverter) {
        return new AssessmentFactorExtractor(tagConverter);
    }

    @Bean
    public MultipleSelectionVariableConverter multipleSelectionVariableConverter(TagConverter tagConverter) {
        return new MultipleSelectionVariableConverter(tagConverter);
    }

    @Bean
    public KnowledgeBaseReferenceConverter knowledgeBaseReferenceConverter() {
        return new KnowledgeBaseReferenceConverter();
    }

    @Bean
    public InsuranceProductResultConverter insuranceProductResultConverter() {
        return new InsuranceProductResultConverter();
    }

    @Bean
    public InsuranceCoverResultConverter insuranceCoverResultConverter() {
        return new InsuranceCoverResultConverter();
    }

    @Bean
    public AssessmentResponseConverter assessmentResponseConverter() {
        return new AssessmentResponseConverter();
    }

    /**
     * ResultConverter is declared after this method and is still created first, because the
     * dependency drives creation order.
     */
    @Bean
    public FlexRuleInformationConverter flexRuleInformationConverter(ResultConverter resultConverter) {
        return new FlexRuleInformationConverter(resultConverter);
    }

    @Bean
    public ResultConverter resultConverter() {
        return new ResultConverter();
    }

    /**
     * The variable converters from here on take no constructor arguments; each is one shared
     * instance.
     */
    @Bean
    public StringVariableConverter stringVariableConverter() {
        return new StringVariableConverter();
    }

    @Bean
    public VariableConverter variableConverter() {
        return new VariableConverter();
    }

    @Bean
    public DateVariableConverter dateVariableConverter() {
        return new DateVariableConverter();
    }

    @Bean
    public NumberVariableConverter numberVariableConverter() {
        return new NumberVariableConverter();
    }

    @Bean
    public AssessmentFactorSearchVariableConverter assessmentFactorSearchVariableConverter() {
        return new AssessmentFactorSearchVariableConverter();
    }

    @Bean
    public ListVariableConverter listVariableConverter() {
        return new ListVariableConverter();
    }

    /**
     * Result attributes get their own converter, separate from the variable converters around it.
     */
    @Bean
    public ResultAttributeConverter resultAttributeConverter() {
        return new ResultAttributeConverter();
    }

    @Bean
    public BooleanVariableConverter booleanVariableConverter() {
        return new BooleanVariableConverter();
    }

    @Bean
    public StructuringFormGroupVariableConverter structuringFormGroupVariableConverter() {
        return new StructuringFormGroupVariableConverter();
    }

    @Bean
    public StructVariableConverter structVariableConverter() {
        return new StructVariableConverter();
    }

    @Bean
    public LabelVariableConverter labelVariableConverter() {
        // Last bean; like the others, it is created once at context startup unless marked lazy
        // elsewhere.
        return new LabelVariableConverter();
    }

}
