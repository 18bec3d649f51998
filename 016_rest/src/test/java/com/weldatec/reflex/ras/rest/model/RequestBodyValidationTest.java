package com.weldatec.reflex.ras.rest.model;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.weldatec.reflex.ras.rest.common.validation.group.ProductsRequired;
import com.weldatec.reflex.ras.rest.spring.RestSpringConfiguration;

import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.groups.Default;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

/**
 * The rules the risk assessment and translation resources apply to their request body, with the
 * validator that RestSpringConfiguration sets up.
 */
class RequestBodyValidationTest {

    private static Validator validator;

    @BeforeAll
    static void setUpValidator() {
        // Outside a Spring context nothing calls afterPropertiesSet, which builds the underlying
        // validator; without it, validate fails.
        LocalValidatorFactoryBean validatorFactoryBean = (LocalValidatorFactoryBean) new RestSpringConfiguration().getValidator();
        validatorFactoryBean.afterPropertiesSet();
        validator = validatorFactoryBean;
    }

    private static Map<String, String> violations(String json) throws Exception {
        RiskAssessment riskAssessment = new ObjectMapper().readValue(json, RiskAssessment.class);
        // Default and ProductsRequired are checked in one pass. Violations are keyed by property
        // path, so two violations on one path make toMap throw IllegalStateException.
        return validator.validate(riskAssessment, Default.class, ProductsRequired.class).stream()
                .collect(Collectors.toMap(v -> v.getPropertyPath().toString(), ConstraintViolation::getMessage));
    }

    @Test
    void languageAndProductsAreRequired() throws Exception {
        assertThat(violations("{\"products\":[{\"id\":\"P1\"}]}"))
                .containsExactly(Map.entry("language", "must be specified"));
        assertThat(violations("{\"language\":\"de\"}"))
                .containsExactly(Map.entry("productsOrProvidedProductsPresent", "must be specified"));
        // The JSON key is "provided" but the reported path uses the property name providedData. An
        // empty source id counts as not specified.
        assertThat(violations("{\"language\":\"de\",\"provided\":[{\"source\":{\"id\":\"\",\"type\":\"T\"},\"products\":{\"P1\":{}}}]}"))
                .containsExactly(Map.entry("providedData[0].source.id", "must be specified"));
    }

    @Test
    void validBodyPasses() throws Exception {
        assertThat(violations("{\"language\":\"de\",\"products\":[{\"id\":\"P1\"}]}")).isEmpty();
        assertThat(violations("{\"language\":\"de-CH\",\"provided\":[{\"source\":{\"id\":\"S\",\"type\":\"T\"},\"products\":{\"P1\":{}}}]}")).isEmpty();
    }
}
