package com.weldatec.reflex.cep.storage.jpa;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * Spring java configuration class to initialize the suspendedRiskAssessmentRepository.
 *
 */
@Configuration
@ConditionalOnProperty(value = "com.weldatec.reflex.cep.storage.suspendedriskassessment.mode", havingValue = "jpa")
@ImportResource(value = "classpath:/spring/reflex-cep-storage-jpa/suspendedRiskAssessmentJpaStorageContext.xml")
public class JpaSuspendedRiskAssessmentRepositoryContext {
}
