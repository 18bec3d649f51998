/*
 * Spring configuration whose constructor builds one Jackson mapper, one converter list and one
 * RestTemplate. These are shared by the knowledge base lookup bean and the assessment service
 * bean. The base URL, credentials, knowledge base id and flags come from properties.
 */
package com.weldatec.reflex.cep.util.ras;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.weldatec.reflex.cep.util.rest.ReflexRestTemplate;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RasContext {

    @Value("${com.weldatec.reflex.cep.util.ras.rest.baseUrl}")
    private String rasUrl;

    @Value("${com.weldatec.reflex.cep.util.ras.user}")
    private String user;

    @Value("${com.weldatec.reflex.cep.util.ras.password}")
    private String password;

    /**
     * The trailing colon supplies an empty default, so this property and the flags property below
     * may be left unset.
     */
    @Value("${com.weldatec.reflex.cep.util.ras.knowledgebase.id:}")
    private String configuredKnowledgeBaseId;

    @Value("${com.weldatec.reflex.cep.util.ras.rest.flags:}")
    private List<String> rasFlags;

    private final ObjectMapper rasObjectMapper = new ObjectMapper();

    private final MappingJackson2HttpMessageConverter rasJacksonConverter;

    private final List<HttpMessageConverter<?>> messageConverters;

    private final RestTemplate rasRestOperations;

    public RasContext() {
        // NON_NULL leaves null fields out of written JSON; for example, a ProductChange with no
        // products sends only riskAssessment.
        rasObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        rasJacksonConverter = new MappingJackson2HttpMessageConverter();
        rasJacksonConverter.setObjectMapper(rasObjectMapper);

        // Jackson is listed first, so it is tried before the byte-array and UTF-8 string
        // converters whenever more than one could handle a type.
        messageConverters = Arrays.asList(
                rasJacksonConverter,
                new ByteArrayHttpMessageConverter(),
                new StringHttpMessageConverter(Charsets.UTF_8)
        );

        rasRestOperations = new ReflexRestTemplate(messageConverters);
    }

    @Bean
    RasKnowledgeBaseLookupService rasKnowledgeBaseLookupService() {
        return new RasKnowledgeBaseLookupService(rasRestOperations, configuredKnowledgeBaseId, rasUrl, user, password);
    }

    @Bean
    public RasAssessmentService rasAssessmentService() {
        // In a @Configuration class this call goes through the container's proxy, so the service
        // receives the container's lookup bean rather than a second instance.
        return new RasAssessmentService(this.rasRestOperations, rasObjectMapper, rasKnowledgeBaseLookupService(), rasUrl, rasFlags, user, password);
    }
}
