/*
 * Registers one Spring bean for the whole application context: a ConversionService backed by
 * Spring's DefaultConversionService, with its standard built-in converters, so any component can
 * inject it for type conversion.
 */
package com.weldatec.reflex.cep.util;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * Beans that are available throughout the CEP platform.
 */
@Configuration
public class CepRootBeans {

    @Bean
    public ConversionService conversionService() {
        return new DefaultConversionService();
    }
}
