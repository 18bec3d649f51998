/*
 * Metadata entry, registered under the key "knowledgebase", that identifies a knowledge base by
 * id, version and cedent. The values are stored as decoded strings in attributes inherited from
 * MetadataInfo. Typed KnowledgeBaseId and KnowledgeBaseVersion objects are rebuilt from those
 * strings on first access and cached in transient, JSON-ignored fields. Factory builds an instance
 * from a runtime KnowledgeBaseId, and Converter turns it back, wrapping any runtime failure in
 * ModelConversionException.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.ModelConverter;

public class KnowledgeBaseInfo extends MetadataInfo {

    private static final String METADATA_KEY = "knowledgebase";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_VERSION = "version";
    private static final String ATTRIBUTE_CEDENT = "cedent";
    
    static {
        // Runs once at class initialization and ties this class to its metadata key before any
        // instance is read or written.
        register(KnowledgeBaseInfo.class, METADATA_KEY);
    }
    
    public static Factory from(com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId rasKnowledgeBaseId) {
        return new Factory(rasKnowledgeBaseId);
    }
    
    
    /**
     * Lazy cache of the id attribute; null until getId() first finds the attribute, and not
     * serialized.
     */
    @JsonIgnore
    private transient KnowledgeBaseId id;
    
    @JsonIgnore
    private transient KnowledgeBaseVersion version;
    
    
    /**
     * JSON values are taken as decoded forms (isEncoded false). A null is passed on unwrapped, so
     * the typed constructor's checkNotNull throws a NullPointerException that names the missing
     * field.
     */
    @JsonCreator
    public KnowledgeBaseInfo(@JsonProperty(ATTRIBUTE_ID) String id,
            @JsonProperty(ATTRIBUTE_VERSION) String version, 
            @JsonProperty(ATTRIBUTE_CEDENT) String cedent) {
    	
    	// undefined properties arrive as null and must not be wrapped
    	this(
    			id == null ? null : new KnowledgeBaseId(id, false), 
    			version == null ? null : new KnowledgeBaseVersion(version, false), 
						cedent);
    }
    
    /**
     * All three values are required. Only the decoded strings are stored as attributes, and the
     * typed caches stay empty until a getter fills them.
     */
    public KnowledgeBaseInfo(KnowledgeBaseId id, KnowledgeBaseVersion version, String cedent) {
        Preconditions.checkNotNull(id, "id must not be null");
        Preconditions.checkNotNull(version, "version must not be null");
        Preconditions.checkNotNull(cedent, "cedent must not be null");
        
        setAttribute(ATTRIBUTE_ID, id.decoded());
        setAttribute(ATTRIBUTE_VERSION, version.decoded());
        setAttribute(ATTRIBUTE_CEDENT, cedent);
    }

    protected KnowledgeBaseInfo() {
    }

    /**
     * Returns null when the attribute is absent; otherwise it builds the typed id once and reuses
     * it on later calls.
     */
    public KnowledgeBaseId getId() {
        String decodedKnowledgeBaseId = getAttribute(ATTRIBUTE_ID, String.class);
        if (decodedKnowledgeBaseId == null) {
        	return null;
        }
        if (id == null) {
            id = new KnowledgeBaseId(decodedKnowledgeBaseId, false);
        }
        return id;
    }
    
    public KnowledgeBaseVersion getVersion() {
    	String decodedKnowledgeBaseVersion = getAttribute(ATTRIBUTE_VERSION, String.class);
    	if (decodedKnowledgeBaseVersion == null) {
    		return null;
    	}
        if (version == null) {
            version = new KnowledgeBaseVersion(decodedKnowledgeBaseVersion, false);
        }
        return version;
    }
    
    public boolean hasVersion() {
    	return getAttribute(ATTRIBUTE_VERSION, KnowledgeBaseVersion.class) != null;
    }
    
    public String getCedent() {
    	return getAttribute(ATTRIBUTE_CEDENT, String.class);
    }

    /**
     * A file name needs a concrete version, so a missing version and "latest" are both refused.
     * Otherwise it joins the encoded id and the decoded version, so version 1.2.3 gives a name
     * ending in "-1.2.3.jar".
     */
    public String toFilename() {
        if (!hasVersion()) {
            throw new IllegalStateException("File name could not be constructed: Missing knowledge base version");
        }
        if (getVersion().isLatest()) {
            throw new IllegalStateException("File name could not be constructed: Knowledge base version is '" + 
                    getVersion().decoded() + "'");
        }
        return getId().encoded() + "-" + getVersion().decoded() + ".jar";
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A missing id is appended as "null"; the version part is added only when one is present.
        builder.append(getId());
        if (hasVersion()) {
	        builder.append(" (version ");
	        builder.append(getVersion());
	        builder.append(")");
        }
        return builder.toString();
    }
    
    public Converter convert() {
        return new Converter(this);
    }
    
    public static final class Converter 
    implements ModelConverter<KnowledgeBaseInfo> {

        private final KnowledgeBaseInfo restKnowledgeBaseInfo;
        
        private Converter(KnowledgeBaseInfo restKnowledgeBaseInfo) {
            this.restKnowledgeBaseInfo = restKnowledgeBaseInfo;
        }
        
        /**
         * Builds the runtime id from the decoded id, the cedent and a runtime Version made from
         * the decoded version. A missing id or version causes a NullPointerException, which is
         * rethrown as ModelConversionException together with this info, as is any other runtime
         * exception here.
         */
        public com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId toRASKnowledgeBaseId() {
        	try {
        		return com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId.create(
        				this.restKnowledgeBaseInfo.getId().decoded(),
        				this.restKnowledgeBaseInfo.getCedent(),
        				new com.weldatec.reflex.ras.runtime.repository.knowledgebase.Version(this.restKnowledgeBaseInfo.getVersion().decoded())
        				);
        	} catch (RuntimeException e) {
        		throw new ModelConversionException(this.restKnowledgeBaseInfo, e);
        	}
        }

    }
    
    public static final class Factory {
        
        private final com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId rasKnowledgeBaseId;
        
        private Factory(com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId rasKnowledgeBaseId) {
            // Rejects null when from() is called rather than later in create().
            Preconditions.checkNotNull(rasKnowledgeBaseId, "knowledgeBaseId must not be null");
            this.rasKnowledgeBaseId = rasKnowledgeBaseId;
        }

        public KnowledgeBaseInfo create() {
            // A runtime id without a version passes null as the version string, which the typed
            // constructor then rejects with NullPointerException.
            return new KnowledgeBaseInfo(
            		rasKnowledgeBaseId.getId(), 
                    rasKnowledgeBaseId.getVersion().transform(version -> version.toString()).orNull(), 
                    rasKnowledgeBaseId.getCedentId());
        }
        
    }
    
}
