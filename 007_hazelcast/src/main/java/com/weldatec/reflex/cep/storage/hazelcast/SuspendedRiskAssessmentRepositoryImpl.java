/*
 * Keeps suspended risk assessments in their own Hazelcast map keyed by entry id, converting
 * between entries and stored values. It holds the member created for it alone, and destroy shuts
 * that member down when the context closes.
 */
package com.weldatec.reflex.cep.storage.hazelcast;

import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessment;
import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessmentEntry;
import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessmentRepository;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.util.Optional;

import org.springframework.beans.factory.DisposableBean;

class SuspendedRiskAssessmentRepositoryImpl implements SuspendedRiskAssessmentRepository, DisposableBean {
    private final IMap<String, SuspendedRiskAssessment> cache;
    private final HazelcastInstance instance;

    SuspendedRiskAssessmentRepositoryImpl(
            IMap<String, SuspendedRiskAssessment> cache,
            HazelcastInstance instance) {
        this.cache = cache;
        this.instance = instance;
    }

    @Override
    public void save(SuspendedRiskAssessmentEntry riskAssessmentEntry) {
        // put overwrites any value already stored under the id.
        cache.put(riskAssessmentEntry.id, riskAssessmentEntry.getEntity(SuspendedRiskAssessment.class));
    }

    @Override
    public Optional<SuspendedRiskAssessmentEntry> findById(String id) {
        // An absent or expired key gives null and so an empty Optional. A found value is wrapped
        // with the requested id.
        return Optional.ofNullable(cache.get(id))
                .map(input -> SuspendedRiskAssessmentEntry.constructor.of(input, id));
    }

    @Override
    public void deleteById(String id) {
        cache.remove(id);
    }

    @Override
    public boolean existsById(String id) {
        // containsKey answers from the map without fetching or decoding the value.
        return cache.containsKey(id);
    }

    @Override
    public void destroy() throws Exception {
        instance.shutdown();
    }
}
