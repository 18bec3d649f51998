/*
 * Stores risk assessments in a Hazelcast map keyed by entry id and hands them back wrapped as
 * entries. The member is shut down when Spring destroys this bean.
 */
package com.weldatec.reflex.cep.storage.hazelcast;

import com.weldatec.reflex.cep.model.assessment.RiskAssessment;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentEntry;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.util.Optional;

import org.springframework.beans.factory.DisposableBean;

class RiskAssessmentRepositoryImpl implements RiskAssessmentRepository, DisposableBean {
    private final HazelcastInstance hazelcastInstance;
    private final IMap<String, RiskAssessment> cache;

    RiskAssessmentRepositoryImpl(HazelcastInstance hazelcastInstance, IMap<String, RiskAssessment> cache) {
        this.hazelcastInstance = hazelcastInstance;
        this.cache = cache;
    }

    @Override
    public void save(RiskAssessmentEntry riskAssessmentEntry) {
        // put replaces any value already stored under the id.
        cache.put(riskAssessmentEntry.id, riskAssessmentEntry.getEntity(RiskAssessment.class));
    }

    @Override
    public Optional<RiskAssessmentEntry> findById(String id) {
        // A missing or already expired key yields null from get and so an empty Optional.
        // Otherwise the value is rewrapped with the id it was looked up by.
        return Optional.ofNullable(cache.get(id))
                .map(input -> RiskAssessmentEntry.constructor.of(input, id));
    }

    @Override
    public void deleteById(String id) {
        cache.remove(id);
    }

    @Override
    public boolean existsById(String id) {
        return cache.containsKey(id);
    }

    @Override
    public void destroy() throws Exception {
        hazelcastInstance.shutdown();
    }
}
