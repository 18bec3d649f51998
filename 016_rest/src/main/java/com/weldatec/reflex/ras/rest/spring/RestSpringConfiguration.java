/*
 * Spring MVC configuration for the REST layer. It imports the production runtime configuration and
 * loads versions.properties, which supplies the version placeholders. It wires the result
 * factories as a chain through constructor parameters: category, category map, flex rule results,
 * cover results, rider and product results, assessment results, and finally the risk assessment
 * factory. It also declares the services, the REST resources, the request-context interceptor, the
 * validator, the request scope and the multipart resolver. The deployment resource is registered
 * only in internal run mode.
 */
package com.weldatec.reflex.ras.rest.spring;

import com.weldatec.reflex.ras.rest.AssessmentFactorsResource;
import com.weldatec.reflex.ras.rest.GlobalExceptionHandler;
import com.weldatec.reflex.ras.rest.IndexResource;
import com.weldatec.reflex.ras.rest.KnowledgeBaseDeploymentResource;
import com.weldatec.reflex.ras.rest.KnowledgeBasesResource;
import com.weldatec.reflex.ras.rest.ProductChangeResource;
import com.weldatec.reflex.ras.rest.ProductsResource;
import com.weldatec.reflex.ras.rest.ResourceContextHandler;
import com.weldatec.reflex.ras.rest.RiskAssessmentsResource;
import com.weldatec.reflex.ras.rest.TranslationResource;
import com.weldatec.reflex.ras.rest.model.AssessmentCategoryFactory;
import com.weldatec.reflex.ras.rest.model.AssessmentCategoryMapFactory;
import com.weldatec.reflex.ras.rest.model.AssessmentResultFactory;
import com.weldatec.reflex.ras.rest.model.CoverResultFactory;
import com.weldatec.reflex.ras.rest.model.FlexRuleResultFactory;
import com.weldatec.reflex.ras.rest.model.ProductResultFactory;
import com.weldatec.reflex.ras.rest.model.RiderResultFactory;
import com.weldatec.reflex.ras.rest.model.RiskAssessmentFactory;
import com.weldatec.reflex.ras.rest.problem.ProblemDetailsFactory;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorSearchService;
import com.weldatec.reflex.ras.rest.service.io.FileSystemService;
import com.weldatec.reflex.ras.rest.service.knowledgebase.RestKnowledgeBaseService;
import com.weldatec.reflex.ras.rest.service.product.ProductSearchService;
import com.weldatec.reflex.ras.rest.service.risk.RiskAssessmentService;
import com.weldatec.reflex.ras.runtime.spring.ProductionConfiguration;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.HibernateValidator;
import org.springframework.beans.factory.config.CustomScopeConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.validation.Validator;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestScope;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
@Import(ProductionConfiguration.class)
@PropertySource(name = "versions", value = "classpath:/META-INF/versions.properties")
public class RestSpringConfiguration implements WebMvcConfigurer {

	@Bean
	public RiskAssessmentFactory riskAssessmentFactory(RasConfigurationProperties rasConfigurationProperties,
			AssessmentResultFactory assessmentResultFactory) {
		// Top of the result factory chain; Spring resolves each factory parameter by type from the
		// beans declared below.
		return new RiskAssessmentFactory(rasConfigurationProperties, assessmentResultFactory);
	}

	@Bean
	public AssessmentResultFactory assessmentResultFactory(ProductResultFactory productResultFactory) {
		return new AssessmentResultFactory(productResultFactory);
	}

	@Bean
	public ProductResultFactory productResultFactory(CoverResultFactory coverResultFactory, RiderResultFactory riderResultFactory,
			RasConfigurationProperties rasConfigurationProperties) {
		return new ProductResultFactory(coverResultFactory, riderResultFactory, rasConfigurationProperties);
	}

	@Bean
	public RiderResultFactory riderResultFactory(CoverResultFactory coverResultRatingcontainerFactory,
			RasConfigurationProperties rasConfigurationProperties) {
		// The cover factory passed here is the same singleton that productResultFactory receives.
		return new RiderResultFactory(coverResultRatingcontainerFactory, rasConfigurationProperties);
	}

	@Bean
	public CoverResultFactory coverResultFactory(FlexRuleResultFactory flexRuleResultFactory,
			RasConfigurationProperties rasConfigurationProperties) {
		return new CoverResultFactory(flexRuleResultFactory, rasConfigurationProperties);
	}

	@Bean
	public FlexRuleResultFactory flexRuleResultFactory(AssessmentCategoryMapFactory categoryMapFactory) {
		return new FlexRuleResultFactory(categoryMapFactory);
	}

	@Bean
	public AssessmentCategoryMapFactory assessmentCategoryMapFactory(AssessmentCategoryFactory categoryFactory) {
		return new AssessmentCategoryMapFactory(categoryFactory);
	}

	@Bean
	public AssessmentCategoryFactory assessmentCategoryFactory() {
		return new AssessmentCategoryFactory();
	}

	@Bean
	public RasConfigurationProperties rasConfigurationProperties(RasConfigurationPropertiesValues rasConfigurationPropertiesValues) {
		// Exposes the immutable snapshot rather than the values bean, so consumers see only the
		// read-only interface; the values bean arrives here already injected.
		return rasConfigurationPropertiesValues.getImmutableInstance();
	}

	@Bean
	public RasConfigurationPropertiesValues rasConfigurationPropertiesValues() {
		return new RasConfigurationPropertiesValues();
	}

	@Bean
	public RestKnowledgeBaseService restKnowledgeBaseService() {
		return new RestKnowledgeBaseService();
	}

	@Bean
	public RiskAssessmentService riskAssessmentService() {
		// Its collaborators are field-injected with @Autowired after construction, so a plain
		// constructor call is enough.
		return new RiskAssessmentService();
	}

	@Bean
	public ProductSearchService productSearchService() {
		return new ProductSearchService();
	}

	@Bean
	public AssessmentFactorSearchService assessmentFactorSearchService() {
		return new AssessmentFactorSearchService();
	}

	@Bean
	public FileSystemService fileSystemService(RasConfigurationProperties rasConfigurationProperties) {
		return new FileSystemService(rasConfigurationProperties);
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Inside a @Configuration class this call returns the singleton from
		// resourceContextHandler, so the interceptor is the container-managed instance.
		registry.addInterceptor(resourceContextHandler());
	}

	@Override
	public Validator getValidator() {
		// Uses Hibernate Validator as the Bean Validation provider for MVC validation.
		LocalValidatorFactoryBean validator = new LocalValidatorFactoryBean();
		validator.setProviderClass(HibernateValidator.class);
		return validator;
	}

	@Bean
	public ResourceContextHandler resourceContextHandler() {
		return new ResourceContextHandler();
	}

	@Bean
	public ProblemDetailsFactory problemDetailsFactory() {
		return new ProblemDetailsFactory();
	}

	@Bean
	public GlobalExceptionHandler globalExceptionHandler(ProblemDetailsFactory problemDetailsFactory) {
		return new GlobalExceptionHandler(problemDetailsFactory);
	}

	@Bean
	public CustomScopeConfigurer customScopeConfigurer() {
		CustomScopeConfigurer configurer = new CustomScopeConfigurer();
		Map<String, Object> scopes = new HashMap<>();
		// Registers the web request scope under its standard name so request-scoped beans can be
		// resolved.
		scopes.put(WebApplicationContext.SCOPE_REQUEST, new RequestScope());
		configurer.setScopes(scopes);
		return configurer;
	}

	@Bean
	public AssessmentFactorsResource assessmentFactorsResource() {
		return new AssessmentFactorsResource();
	}

	@Bean
	public IndexResource indexResource() {
		return new IndexResource();
	}

	@Bean
	@Conditional(InternalCondition.class)
	public KnowledgeBaseDeploymentResource knowledgeBaseDeploymentResource() {
		return new KnowledgeBaseDeploymentResource();
	}

	@Bean
	public KnowledgeBasesResource knowledgeBasesResource() {
		return new KnowledgeBasesResource();
	}

	@Bean
	public ProductChangeResource productChangeResource() {
		return new ProductChangeResource();
	}

	@Bean
	public ProductsResource productsResource() {
		return new ProductsResource();
	}

	@Bean
	public RiskAssessmentsResource riskAssessmentsResource() {
		return new RiskAssessmentsResource();
	}

	@Bean
	public TranslationResource translationResource() {
		return new TranslationResource();
	}

	/**
	 * Declares IOException because setting the temporary upload directory from a resource can
	 * throw it.
	 */
	@Bean
	public CommonsMultipartResolver multipartResolver(RasConfigurationProperties rasConfigurationProperties) throws IOException {

		final CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
		// The limit is the configured maximum upload size, 20 MiB unless overridden.
		multipartResolver.setMaxUploadSize(rasConfigurationProperties.getMaxUploadSize());
		// Uploads are buffered under the .tmp/upload subdirectory of the configured base
		// directory; for example, a base of /data/ras gives /data/ras/.tmp/upload.
		String path = rasConfigurationProperties.getBaseDir() + "/.tmp/upload";
		multipartResolver.setUploadTempDir(new FileSystemResource(path));

		return multipartResolver;
	}

}
