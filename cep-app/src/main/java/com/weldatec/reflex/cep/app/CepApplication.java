package com.weldatec.reflex.cep.app;

import com.weldatec.reflex.cep.service.assessment.AssessmentContext;
import com.weldatec.reflex.cep.service.document.DocumentContext;
import com.weldatec.reflex.cep.service.integration.IntegrationContext;
import com.weldatec.reflex.cep.util.mvc.errors.ErrorModelTextConverter;
import com.weldatec.reflex.cep.util.status.StatusController;
import com.weldatec.reflex.common.web.spring.boot.ReflexSpringApplicationBuilderConfigurer;

import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Start of the CEP service. The three service contexts are imported, each switched on by its
 * {@code com.weldatec.reflex.cep.service.<name>.active} property, and they build the controllers as
 * {@code @Bean}s; there is no component scan. The storage contexts they import are chosen by
 * {@code com.weldatec.reflex.cep.storage.<riskassessment|suspendedriskassessment>.mode}.
 * <p>
 * Runs with {@code java -jar} ({@link #main}) or in a servlet container ({@link #configure}); either way
 * the configuration directory is resolved by {@link ReflexSpringApplicationBuilderConfigurer}.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@EntityScan("com.weldatec.reflex.cep.storage.repository")
@Import({AssessmentContext.class, DocumentContext.class, IntegrationContext.class})
public class CepApplication extends SpringBootServletInitializer {

    /** The Maven artifactId, under which the packaged pom.properties is found. */
    static final String ARTIFACT_ID = "cep-app";

    // Null when started through main; onStartup sets it before configure runs.
    private ServletContext servletContext;

    public static void main(String[] args) {
        SpringApplicationBuilder builder = new SpringApplicationBuilder(CepApplication.class);
        // No servlet context yet: REFLEX_CONFIG_DIR names the configuration directory.
        ReflexSpringApplicationBuilderConfigurer.enableReflexConfigurationManagement(builder, null);
        builder.run(args);
    }

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // kept for configure, which the super call reaches without the servlet context
        this.servletContext = servletContext;
        super.onStartup(servletContext);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // Under a servlet container the configuration directory comes from the servlet context;
        // under main it comes from REFLEX_CONFIG_DIR.
        ReflexSpringApplicationBuilderConfigurer.enableReflexConfigurationManagement(builder, servletContext);
        ReflexSpringApplicationBuilderConfigurer.enableReflexLogging(builder, servletContext);
        return builder.sources(CepApplication.class);
    }

    @Bean
    public StatusController statusController() {
        return new StatusController(ARTIFACT_ID);
    }

    /**
     * Boot puts converter beans such as the error model's text/plain writer before its defaults; moved
     * behind them, an error body stays JSON unless the client prefers text/plain.
     */
    @Bean
    public WebMvcConfigurer errorModelTextConverterLast() {
        return new WebMvcConfigurer() {
            @Override
            public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
                // List.sort is stable and false orders before true. Only ErrorModelTextConverter
                // instances move to the end; every other converter keeps its relative order.
                converters.sort(Comparator.comparing(converter -> converter instanceof ErrorModelTextConverter));
            }
        };
    }
}
