/*
 * Knowledge base version model with a version number, info text, creation date, creator and
 * navigation links. Factory fills every field directly from a RAS knowledge base description. It
 * builds the links with that knowledge base, version and cedent as context. The links list exists
 * from construction and is exposed read-only.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Version extends AbstractMetadataContainingModelObject {

    /**
     * Serialized under the name "version".
     */
    @JsonPropertyDescription( "Qualified version name of the knowledge base" )
    @JsonProperty("version") private String number;

    @JsonPropertyDescription( "" )
    @JsonProperty( "infoText" ) private String infoText;

    @JsonPropertyDescription( "" )
    @JsonProperty( "creationDate" ) private String creationDate;

    @JsonPropertyDescription( "" )
    @JsonProperty( "creator" ) private String creator;


    public static Factory from( KnowledgeBase.Description rasKnowledgeBase ) {
        return new Factory( rasKnowledgeBase );
    }

    public String getNumber() {
        return number;
    }

    public String getInfoText() {
        return infoText;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getCreator() {
        return creator;
    }

    @JsonPropertyDescription( "" )
    @JsonProperty( "links" )
    private final LinkedList<Link> links = new LinkedList<>();

    public List<Link> getLinks() {
        // Read-only view backed by the live list, so callers cannot change it.
        return Collections.unmodifiableList(links);
    }

    public boolean hasLinks() {
        return this.links != null && !this.links.isEmpty();
    }
// ---------------------------- FACTORY ---------------------------- //

    public static final class Factory {

        private final KnowledgeBase.Description rasKnowledgeBase;

        private Factory( KnowledgeBase.Description rasKnowledgeBase ) {
            this.rasKnowledgeBase = rasKnowledgeBase;
        }

        public Version create() {
            Version knowledgeBaseVersion = new Version();
            knowledgeBaseVersion.number = rasKnowledgeBase.getId().getVersion();
            // A missing info text or creator becomes null in the model.
            knowledgeBaseVersion.infoText = rasKnowledgeBase.getInfoText().orElse( null );
            knowledgeBaseVersion.creationDate = rasKnowledgeBase.getCreatedAt();
            knowledgeBaseVersion.creator = rasKnowledgeBase.getCreator().orElse(null);

            // Passes true only for the knowledge base status link and false for the other link
            // types, with null arguments to the two search links.
            final List<Link> links = Link.LinkListBuilder.links()
                    .context(new KnowledgeBaseInfo(
                            rasKnowledgeBase.getId().getKnowledgeBase(),
                            knowledgeBaseVersion.number,
                            rasKnowledgeBase.getId().getCedent())
                    )
                    .linkToKnowledgebaseStatus(true)
                    .linkToUndeployKnowledgebase(false)
                    .linkToProcessRiskAssessment(false)
                    .linkToTranslateRiskAssessment(false)
                    .linkToChangeProducts(false)
                    .linkToSearchProducts(false, null)
                    .linkToSearchAssessmentFactors(false, null, null)
                    .build();

            // The context used the version number just read, so the links refer to this version.
            knowledgeBaseVersion.links.addAll(links);
            return knowledgeBaseVersion;
        }

    }
    @Override
    public String toString() {
        // Prints, for example, "Version [number=2.1]".
        return "Version [number=" + number + "]";
    }

}
