/*
 * Builds the suspended risk assessment repository on its own Hazelcast member when the
 * suspendedriskassessment storage mode property equals hazelcast.
 */
package com.weldatec.reflex.cep.storage.hazelcast;

import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessment;
import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessmentRepository;
import com.hazelcast.core.HazelcastInstance;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@ConditionalOnProperty(
        prefix = "com.weldatec.reflex.cep.storage.suspendedriskassessment",
        name = "mode",
        havingValue = "hazelcast"
)
public class HazelcastSuspendedRiskAssessmentRepositoryContext {
    @Autowired
    private Environment environment;

    @Bean
    public SuspendedRiskAssessmentRepository suspendedRiskAssessmentRepository() {
        HazelcastInstanceFactory<SuspendedRiskAssessment> configurationFactory = new HazelcastInstanceFactory<>(
                SuspendedRiskAssessment.class, "suspendedriskassessment"
        );
        // The member is not registered as a bean. Only the repository holds it, and it shuts the
        // member down when Spring destroys the repository.
        HazelcastInstance instance = configurationFactory.createInstance(environment);
        // The map name matches the context name, so the maxIdleSeconds configured for
        // suspendedriskassessment applies to it.
        return new SuspendedRiskAssessmentRepositoryImpl(instance.getMap("suspendedriskassessment"), instance);
    }
}
