/*
 * Spring configuration that is only applied when the assessment "active" property is present and
 * not "false". It pulls in the security, RAS, error-handling and JPA and Hazelcast repository
 * configurations, and injects service settings from the environment. It builds one Jackson mapper
 * that leaves out null fields, and a REST client that uses that mapper. From these it exposes
 * three beans: a content filter chain, the assessment controller that receives the filter chain,
 * mapper and REST client, and a search controller.
 */
package com.weldatec.reflex.cep.service.assessment;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weldatec.reflex.cep.filter.ConfigurableContentFilterChain;
import com.weldatec.reflex.cep.filter.json.SpringJsonFilter;
import com.weldatec.reflex.cep.security.SecurityContext;
import com.weldatec.reflex.cep.service.assessment.search.SearchController;
import com.weldatec.reflex.cep.storage.hazelcast.HazelcastRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.jpa.JpaRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentUpdates;
import com.weldatec.reflex.cep.util.CepRootBeans;
import com.weldatec.reflex.cep.util.mvc.errors.DescriptiveErrorsContext;
import com.weldatec.reflex.cep.util.ras.RasContext;
import com.weldatec.reflex.cep.util.rest.ReflexRestTemplate;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The imported configuration classes are themselves injected below, so their bean methods can be
 * called directly when the controllers are wired.
 */
@Configuration
@Import({CepRootBeans.class, SecurityContext.class, RasContext.class, DescriptiveErrorsContext.class,
        JpaRiskAssessmentRepositoryContext.class, HazelcastRiskAssessmentRepositoryContext.class })
@ConditionalOnProperty(value = "com.weldatec.reflex.cep.service.assessment.active")
public class AssessmentContext {

    // Used only to call securityService() for both controllers.
    @Autowired
    SecurityContext securityContext;

    // Used only to call rasAssessmentService() for both controllers.
    @Autowired
    RasContext rasContext;

    /*
     * Core Spring services
     */

    @Autowired
    BeanFactory beanFactory;

    // Handed to SpringJsonFilter together with beanFactory and the filter resource.
    @Autowired
    Environment environment;

    /*
     * Repositories and their management
     */

    @Autowired
    RiskAssessmentRepository riskAssessmentRepository;

    @Autowired
    RiskAssessmentUpdates riskAssessmentUpdates;

    /*
     * Service configuration
     */

    @Value("${com.weldatec.reflex.cep.service.assessment.filter}")
    Resource filterConfiguration;

    // Required property with no default, passed unchanged to the assessment controller.
    @Value("${com.weldatec.reflex.cep.service.assessment.modificationSource}")
    String modificationSource;

    // Access scopes for the assessment controller, kept separate from the search scopes below.
    @Value("${com.weldatec.reflex.cep.service.assessment.requiredScopes}")
    List<String> assessmentRequiredScopes;

    // The trailing colon defaults this to an empty string, so the property may be left out, and
    // assessmentController() maps empty to absent.
    @Value("${com.weldatec.reflex.cep.service.assessment.userAssignee:}")
    String assessmentAssignedUsers;

    // Scopes checked by the search controller only.
    @Value("${com.weldatec.reflex.cep.service.search.requiredScopes}")
    List<String> searchRequiredScopes;

    // No default is given, so startup fails if the property is missing.
    @Value("${com.weldatec.reflex.cep.service.assessment.observe.sseTimeout}")
    Long sseTimeout;

    // Optional like assessmentAssignedUsers: when empty, the controller receives
    // Optional.absent().
    @Value("${com.weldatec.reflex.cep.service.assessment.requestAssistanceNotificationUrl:}")
    String requestAssistanceNotificationUrl;

    /*
     * Miscellaneous auxiliary stuff
     */

    private final ObjectMapper assessmentObjectMapper = new ObjectMapper();
    {
        // Runs in textual order right after the field initializer, before the converter below is
        // created, so every user of this mapper omits null-valued properties when writing JSON.
        assessmentObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }
    // Shares the null-omitting mapper, so request bodies sent through the REST client follow the
    // same rule as the controller's own output.
    private final MappingJackson2HttpMessageConverter assessmentJacksonConverter = new MappingJackson2HttpMessageConverter();
    {
        assessmentJacksonConverter.setObjectMapper(assessmentObjectMapper);
    }
    // RestTemplate tries converters in list order, so JSON handling comes before the plain UTF-8
    // string converter.
    private final List<HttpMessageConverter<?>> messageConverters = Arrays.asList(assessmentJacksonConverter,
            new StringHttpMessageConverter(Charsets.UTF_8));
    // One client per configuration instance, handed to the assessment controller.
    private final RestTemplate assessmentRestOperations = new ReflexRestTemplate(messageConverters);

    /*
     * Beans
     */

    @Bean
    public ConfigurableContentFilterChain riskAssessmentFilter() throws IOException {
        // An IOException raised while building the filter fails creation of this bean and of the
        // assessment controller that depends on it.
        SpringJsonFilter springJsonFilter = new SpringJsonFilter(filterConfiguration, environment, beanFactory);
        return new ConfigurableContentFilterChain(Collections.singletonList(springJsonFilter));
    }

    @Bean
    public AssessmentController assessmentController() throws IOException {
        // emptyToNull turns the empty default into null, so fromNullable gives absent. For
        // example, an unset property gives "" then null then absent, while "ops" gives
        // Optional.of("ops").
        Optional<String> userAssignee = Optional.fromNullable(Strings.emptyToNull(assessmentAssignedUsers));
        // Inside a @Configuration class, calling riskAssessmentFilter() goes through the Spring
        // proxy and returns the singleton bean rather than building a second chain.
        return new AssessmentController(riskAssessmentFilter(), securityContext.securityService(), assessmentObjectMapper,
                rasContext.rasAssessmentService(), riskAssessmentRepository, riskAssessmentUpdates, modificationSource,
                assessmentRequiredScopes, userAssignee, sseTimeout, assessmentRestOperations,
                Optional.fromNullable(Strings.emptyToNull(requestAssistanceNotificationUrl)));
    }

    @Bean
    public SearchController searchController() {
        // Uses the search scopes, not the assessment scopes.
        return new SearchController(rasContext.rasAssessmentService(), riskAssessmentRepository,
                securityContext.securityService(), searchRequiredScopes);
    }

}
