/*
 * Wires a Hazelcast-backed risk assessment repository and update feed when the riskassessment
 * storage mode property equals hazelcast. One member is built from riskassessment-scoped
 * properties and exposed as a bean. The repository and the updates view read the same
 * riskassessment map, so listeners registered through the updates view see every save and delete
 * made through the repository.
 */
package com.weldatec.reflex.cep.storage.hazelcast;

import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentUpdates;
import com.hazelcast.core.HazelcastInstance;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@ConditionalOnProperty(
        prefix = "com.weldatec.reflex.cep.storage.riskassessment",
        name = "mode",
        havingValue = "hazelcast"
)
public class HazelcastRiskAssessmentRepositoryContext {
    @Autowired
    private Environment environment;

    @Bean
    HazelcastInstance hazelcastInstance() {
        HazelcastInstanceFactory<RiskAssessment> configurationFactory = new HazelcastInstanceFactory<>(
                RiskAssessment.class, "riskassessment"
        );

        return configurationFactory.createInstance(environment);
    }

    @Bean
    public RiskAssessmentRepository riskAssessmentRepository() {
        // Inside a @Configuration class this call goes through Spring's proxy, so it returns the
        // singleton bean instead of starting another member.
        HazelcastInstance instance = hazelcastInstance();
        // The map is named like the context name, so the idle expiry configured for it applies.
        return new RiskAssessmentRepositoryImpl(instance, instance.getMap("riskassessment"));
    }

    @Bean
    RiskAssessmentUpdates riskAssessmentUpdates() {
        return new RiskAssessmentUpdatesImpl(hazelcastInstance().getMap("riskassessment"));
    }
}
