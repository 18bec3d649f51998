/*
 * Spring configuration that registers the two error-handling beans. One is the exception advice,
 * given the detailedErrorResponse property. The other is the writer that renders ErrorModel as
 * text/plain.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Support functionality for configurable verbosity of errors in HTTP response bodies.
 */
@Configuration
public class DescriptiveErrorsContext {

    @Value("${com.weldatec.reflex.cep.util.mvc.errors.detailedErrorResponse}")
    private boolean detailedErrorResponse;

    @Bean
    public CustomResponseEntityExceptionHandler customResponseEntityExceptionHandler() {
        // The advice is built here by hand, so it gets the flag read into the field above.
        return new CustomResponseEntityExceptionHandler(detailedErrorResponse);
    }

    @Bean
    public ErrorModelTextConverter errorModelTextConverter() {
        return new ErrorModelTextConverter();
    }
}
