/*
 * Sets up the production runtime: it turns on asynchronous method execution and builds a single
 * RasCoreProperties bean in two steps, the factory bean first and then the properties read from
 * it.
 */
package com.weldatec.reflex.ras.runtime.spring;

import com.weldatec.reflex.ras.core.RasCoreConfiguration;
import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.internalapi.InternalApiConfiguration;
import com.weldatec.reflex.ras.runtime.RasRuntimeConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Runtime configuration that imports the core, runtime and internal API configurations
 * and provides the {@link RasCoreProperties}.
 */
@Configuration("rasRuntimeProductionConfiguration")
@EnableAsync
@Import({RasCoreConfiguration.class, RasRuntimeConfiguration.class, InternalApiConfiguration.class})
public class ProductionConfiguration {

    // The factory is created with new here, and Spring fills its @Value fields after construction,
    // not in this call.
    @Bean
    public RasCorePropertiesFactory rasCorePropertiesFactory() {
        return new RasCorePropertiesFactory();
    }

    // Spring passes in the factory bean declared above, so its fields are already filled when
    // createRasCoreProperties runs and applies its cache-size check.
    @Bean
    public RasCoreProperties rasCoreProperties(final RasCorePropertiesFactory rasCorePropertiesFactory) {
        return rasCorePropertiesFactory.createRasCoreProperties();
    }

}
