/*
 * Builds the list of KnowledgeBase views from a flat collection of runtime descriptions, one per
 * version. Factory.create() groups the descriptions by cedent and then by knowledge base id. For
 * each group it looks up the latest id under a "cedent-kbId" key and delegates to
 * KnowledgeBase.from(...).create(). Null properties are left out of the JSON, but the
 * knowledgeBases list itself is never null.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class KnowledgeBaseList extends AbstractMetadataContainingModelObject {
    
    public static Factory from(Set<KnowledgeBaseId> rasLatestKnowledgeBaseIds, 
            Collection<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description> rasKnowledgeBases) {
        return new Factory(rasLatestKnowledgeBaseIds, rasKnowledgeBases);
    }
    
    @JsonPropertyDescription("")
    @JsonProperty("knowledgeBases")
    private final List<KnowledgeBase> knowledgeBases = new ArrayList<>();
    
    public KnowledgeBaseList() {
    }
    
    /**
     * Copies the given elements; a null list leaves this list empty.
     */
    public KnowledgeBaseList(List<KnowledgeBase> knowledgeBases) {
        if (knowledgeBases != null) {
            this.knowledgeBases.addAll(knowledgeBases);
        }
    }

    /**
     * Read-only view of the internal list.
     */
    public List<KnowledgeBase> elements() {
        return Collections.unmodifiableList(knowledgeBases);
    }

    public static final class Factory {
        
        private final Set<KnowledgeBaseId> rasLatestKnowledgeBaseIds;
        private final Collection<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description> rasKnowledgeBases;
        
        private Factory(Set<KnowledgeBaseId> rasLatestKnowledgeBaseIds, 
                Collection<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description> rasKnowledgeBases) {
            this.rasLatestKnowledgeBaseIds = rasLatestKnowledgeBaseIds;
            this.rasKnowledgeBases = rasKnowledgeBases;
        }

        public KnowledgeBaseList create() {
            List<KnowledgeBase> knowledgeBases = new ArrayList<>();
            
            // A null set of latest ids yields an empty map, so no group gets a "latest" alias.
            Map<String, KnowledgeBaseId> latestKnowledgeBaseIdsMap = mapKbIdsToCedentAndKbId(rasLatestKnowledgeBaseIds);
            Map<String, Map<String, List<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description>>> 
            rasKnowledgeBasesMap = mapCedentIdsToKbIdsAndKbs(rasKnowledgeBases);
            
            // Both levels are HashMaps, so the order of knowledge bases in the result does not
            // follow the input order.
            for (Entry<String, Map<String, List<Description>>> cedent : rasKnowledgeBasesMap.entrySet()) {
                for (Entry<String, List<Description>> kbsForOneIdAndCedent : cedent.getValue().entrySet()) {
                    // Every inner list got its first element when it was created, so get() cannot
                    // fail. That element's cedent and id are the group's key.
                    Description kb = kbsForOneIdAndCedent.getValue().stream().findFirst().get();
                    // Uses the same key format as mapKbIdsToCedentAndKbId; a group without an
                    // entry gets null and so no latest alias.
                    KnowledgeBaseId latestKnowledgeBaseId = 
                            latestKnowledgeBaseIdsMap.get(createKbIdentifier(kb.getId().getCedent(), kb.getId().getKnowledgeBase()));
                    knowledgeBases.add(KnowledgeBase.from(latestKnowledgeBaseId, kbsForOneIdAndCedent.getValue()).create());
                }
            }

            return new KnowledgeBaseList(knowledgeBases);
        }
        
        /**
         * Joins the values with a hyphen, so cedent "c1" and knowledge base "kb1" give "c1-kb1".
         */
        private String createKbIdentifier(String cedentId, String knowledgeBaseId) {
            return cedentId + "-" + knowledgeBaseId;
        }
        
        /**
         * Collectors.toMap throws IllegalStateException if two ids share cedent and knowledge base
         * id, so the set may hold at most one latest id per pair.
         */
        private Map<String, KnowledgeBaseId> mapKbIdsToCedentAndKbId(Set<KnowledgeBaseId> knowledgeBaseIds) {
            Map<String, KnowledgeBaseId> result = new HashMap<>();
            
            if (knowledgeBaseIds != null) {
                result.putAll(knowledgeBaseIds.stream()
                        .collect(Collectors.toMap(kb -> createKbIdentifier(kb.getCedentId(), kb.getId()), 
                                Function.identity())));
            }
            
            return result;
        }
        
        /**
         * Groups descriptions as cedent -> knowledge base id -> list, keeping the input
         * collection's iteration order within each list. A null collection throws
         * NullPointerException at the loop.
         */
        private Map<String, Map<String, List<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description>>> 
        mapCedentIdsToKbIdsAndKbs(Collection<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description> knowledgeBases) {
            Map<String, Map<String, List<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description>>> result = new HashMap<>();
            
            for (com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description kb : knowledgeBases) {
                // Creates the inner map the first time a cedent is seen, so the lookup below never
                // returns null.
                if (!result.containsKey(kb.getId().getCedent())) {
                    Map<String, List<com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase.Description>> cedentMap = new HashMap<>();
                    result.put(kb.getId().getCedent(), cedentMap);
                } 
                
                Map<String, List<Description>> cedentMap = result.get(kb.getId().getCedent());
                    
                // Likewise creates the group list on first sight, so every list ends up with at
                // least one description.
                if (!cedentMap.containsKey(kb.getId().getKnowledgeBase())) {
                    List<Description> kbsList = new ArrayList<>();
                    cedentMap.put(kb.getId().getKnowledgeBase(), kbsList);
                }
                
                List<Description> kbsList = cedentMap.get(kb.getId().getKnowledgeBase());
                kbsList.add(kb);
            }
            
            return result;
        }
        
    }
    
}
