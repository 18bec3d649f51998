/*
 * Spring configuration for the document endpoint, active only when the activation property is
 * present and not "false". It imports the security, error-handling, and JPA and Hazelcast
 * assessment repository contexts. The constructor builds one dedicated REST client, which the
 * service bean receives together with the configured URL template. The controller bean then gets
 * that service, the repository, the security service and the required scopes.
 */
package com.weldatec.reflex.cep.service.document;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.weldatec.reflex.cep.security.SecurityContext;
import com.weldatec.reflex.cep.storage.hazelcast.HazelcastRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.jpa.JpaRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.util.CepRootBeans;
import com.weldatec.reflex.cep.util.mvc.errors.DescriptiveErrorsContext;
import com.weldatec.reflex.cep.util.rest.ReflexRestTemplate;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ConfigurationCondition;
import org.springframework.context.annotation.Import;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Configuration
@ConditionalOnProperty({
        DocumentContext.Condition.ACTIVE_PROPERTY_NAME })
@Import({
        CepRootBeans.class,
        SecurityContext.class,
        DescriptiveErrorsContext.class,
        JpaRiskAssessmentRepositoryContext.class,
        HazelcastRiskAssessmentRepositoryContext.class, })
public class DocumentContext {
    // Matches only when the activation property converts to true, with a missing property counting
    // as false. It is checked at parse time, so a non-match skips the whole configuration class.
    // Here its constant also names the property that the class-level annotation tests.
    static class Condition implements ConfigurationCondition {
        public static final String ACTIVE_PROPERTY_NAME = "com.weldatec.reflex.cep.service.document.active";

        @Override
        public ConfigurationPhase getConfigurationPhase() {
            return ConfigurationPhase.PARSE_CONFIGURATION;
        }

        @Override
        public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
            return context.getEnvironment()
                    .getProperty(ACTIVE_PROPERTY_NAME,
                            Boolean.class,
                            Boolean.FALSE);
        }
    }

    @Autowired
    SecurityContext securityContext;

    // A mapper owned by this context that drops null fields from the JSON sent to the document
    // service, without affecting other mappers in the application.
    private final ObjectMapper dcsObjectMapper = new ObjectMapper();

    private final MappingJackson2HttpMessageConverter dcsJacksonConverter;
    private final List<HttpMessageConverter<?>> messageConverters;
    private final RestTemplate dcsRestOperations;

    @Autowired
    RiskAssessmentRepository riskAssessmentRepository;

    // Both values are injected after the constructor has run, so they are read only inside the
    // bean methods, never in the constructor.
    @Value("${com.weldatec.reflex.cep.service.document.requiredScopes}")
    List<String> requiredScopes;

    @Value("${com.weldatec.reflex.cep.service.document.dcs.rest.urlTemplate}")
    String dcsEndpointUrlTemplate;

    // The client depends on no injected field, so it can be built here before injection. Converter
    // order matters: JSON comes first, to write the assessment body. Raw bytes follow, to read the
    // PDF answer, and UTF-8 text is last.
    public DocumentContext() {
        dcsObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        dcsJacksonConverter = new MappingJackson2HttpMessageConverter();
        dcsJacksonConverter.setObjectMapper(dcsObjectMapper);
        messageConverters = Arrays.asList(dcsJacksonConverter,
                new ByteArrayHttpMessageConverter(),
                new StringHttpMessageConverter(Charsets.UTF_8));
        dcsRestOperations = new ReflexRestTemplate(messageConverters);
    }

    // The call to documentService() goes through the configuration proxy, so the controller
    // receives the same singleton service bean, not a second instance.
    @Bean
    DocumentController documentController() {
        return new DocumentController(riskAssessmentRepository,
                documentService(),
                securityContext.securityService(),
                requiredScopes);
    }

    @Bean
    DefaultDocumentService documentService() {
        // Every service bean built here shares the single REST client created in the constructor.
        return new DefaultDocumentService(dcsEndpointUrlTemplate, dcsRestOperations);
    }
}
