/*
 * When the risk assessment storage mode property is "jpa", this configuration loads the JPA
 * storage XML context and adds an updates bean whose listener registrations do nothing.
 */
package com.weldatec.reflex.cep.storage.jpa;

import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentUpdates;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * Spring java configuration class to initialize the riskAssessmentRepository.
 *
 */
@Configuration
@ConditionalOnProperty(value = "com.weldatec.reflex.cep.storage.riskassessment.mode", havingValue = "jpa")
@ImportResource(value = "classpath:/spring/reflex-cep-storage-jpa/riskAssessmentJpaStorageContext.xml")
public class JpaRiskAssessmentRepositoryContext {

    /**
     * Callers that register for risk assessment updates get this bean instead of a live update
     * source.
     */
    @Bean
    public RiskAssessmentUpdates riskAssessmentUpdates() {
        // The stub ignores the entity id and callback and returns a registration whose unregister
        // has no effect.
        return new RiskAssessmentUpdatesStubImpl();
    }
}
