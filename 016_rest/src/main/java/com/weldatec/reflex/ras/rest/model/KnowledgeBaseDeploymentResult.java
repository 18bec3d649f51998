/*
 * Response body for a deploy or undeploy request: it pairs the affected knowledge base with the
 * operation performed and a list of links chosen by that operation. The static deployed/undeployed
 * factories and Jackson, through the @JsonCreator constructor, both reach the constructor, which
 * builds the links itself. Links are therefore never taken from input.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnowledgeBaseDeploymentResult extends AbstractMetadataContainingModelObject {

    private static final Logger log = LoggerFactory.getLogger(KnowledgeBaseDeploymentResult.class);
    
    @JsonProperty("knowledgeBase")
    private final KnowledgeBaseInfo knowledgeBase;
    
    @JsonProperty("operation")
    private final Operation operation;
    
    @JsonProperty("links")
    private List<Link> links;
    
    
    public static KnowledgeBaseDeploymentResult undeployed(KnowledgeBaseInfo knowledgeBase) {
        return new KnowledgeBaseDeploymentResult(Operation.undeploy, knowledgeBase);
    }
    
    public static KnowledgeBaseDeploymentResult deployed(KnowledgeBaseInfo knowledgeBase) {
        return new KnowledgeBaseDeploymentResult(Operation.deploy, knowledgeBase);
    }
    
    /**
     * Both cases add the status and list links flagged false and the operation's own link flagged
     * true. A null operation makes the switch throw NullPointerException.
     */
    @JsonCreator
    private KnowledgeBaseDeploymentResult(@JsonProperty("operation") Operation operation, @JsonProperty("knowledgeBase") KnowledgeBaseInfo knowledgeBase) {
        this.operation = operation;
        this.knowledgeBase = knowledgeBase;
        switch (operation) {
        case deploy:
            this.links = Link.LinkListBuilder.links().context(knowledgeBase)
                .linkToKnowledgebaseStatus(false)
                .linkToKnowledgebasesList(false)
                .linkToDeployKnowledgebase(true)
                .build()
            ;
            break;
        case undeploy:
            this.links = Link.LinkListBuilder.links().context(knowledgeBase)
                .linkToKnowledgebaseStatus(false)
                .linkToKnowledgebasesList(false)
                .linkToUndeployKnowledgebase(true)
                .build()
            ;
            break;
        // Only reached by an Operation constant without its own case; it logs and leaves links
        // unset.
        default:
            log.warn("Unrecognized deployment operation: {}", operation);
        }
    }
    
    public KnowledgeBaseInfo getKnowledgeBase() {
        return knowledgeBase;
    }
    
    /**
     * Returns the enum constant name, "deploy" or "undeploy", or null when no operation is set.
     */
    public String getOperation() {
        if (operation == null) {
            return null;
        }
        return operation.name();
    }
    
    public List<Link> getLinks() {
        return Collections.unmodifiableList(links);
    }
    
    /**
     * Linear search that returns the first link whose relation types contain the given relation,
     * or null for a null relation or no match.
     */
    public Link getLink(String relation) {
        if (relation == null) {
            return null;
        }
        
        for (Link link : links) {
            if (link.getRelationTypes().contains(relation)) {
                return link;
            }
        }
        
        return null;
    }
    
    public static enum Operation {
        deploy,
        undeploy;
    }
}
