package com.weldatec.reflex.ras.app;

import com.weldatec.reflex.common.web.filter.MaskErrorFilter;
import com.weldatec.reflex.common.web.spring.ConfigurationListener;
import com.weldatec.reflex.common.web.spring.ReflexConfigurationWebApplicationInitializer;
import com.weldatec.reflex.common.web.spring.boot.ReflexSpringApplicationBuilderConfigurer;
import com.weldatec.reflex.ras.rest.spring.RestSpringConfiguration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 * Start of the risk assessment service. The RAS classes come as the {@code @Bean}s of
 * {@link RestSpringConfiguration} (which imports the runtime's production configuration); there is no
 * component scan, so {@code InternalCondition} alone decides whether deploy and undeploy exist.
 * <p>
 * Runs with {@code java -jar} ({@link #main}) or in a servlet container ({@link #configure}); either way
 * the configuration directory is resolved by {@link ReflexSpringApplicationBuilderConfigurer}. The service
 * defaults (port 8090, servlet path /rs) sit in {@code ras-app.properties}, below {@code config.properties}.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@Import(RestSpringConfiguration.class)
@PropertySource("classpath:/com/weldatec/reflex/ras/app/ras-app.properties")
public class RasApplication extends SpringBootServletInitializer {

    /**
     * Set only by onStartup in a servlet container; null when started with java -jar.
     */
    private ServletContext servletContext;

    /**
     * Start with java -jar. SpringBootServletInitializer does not call configure on this path, so
     * configuration management is enabled here.
     */
    public static void main(String[] args) {
        SpringApplicationBuilder builder = new SpringApplicationBuilder(RasApplication.class);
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

    /**
     * Container start: reached from super.onStartup, after the servlet context has been kept. The
     * configuration directory can therefore come from that context.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        ReflexSpringApplicationBuilderConfigurer.enableReflexConfigurationManagement(builder, servletContext);
        ReflexSpringApplicationBuilderConfigurer.enableReflexLogging(builder, servletContext);
        return builder.sources(RasApplication.class)
                .initializers(new ReflexConfigurationWebApplicationInitializer());
    }

    /**
     * Registered without URL patterns, so Spring Boot maps the filter to every request.
     */
    @Bean
    public FilterRegistrationBean<MaskErrorFilter> maskErrorFilter() {
        return new FilterRegistrationBean<>(new MaskErrorFilter());
    }

    /**
     * Registers the listener with the servlet context both embedded and in a container.
     */
    @Bean
    public ServletListenerRegistrationBean<ConfigurationListener> configurationListener() {
        return new ServletListenerRegistrationBean<>(new ConfigurationListener());
    }
}
