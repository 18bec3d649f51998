package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class and registry for metadata info objects provided by a REFLEX model object.<br>
 * Intended for usage inside the API and the rest layer.<br>
 * Subclasses must be registered, represented by a unique serializable key and provide a public default constructor.
 * Convenience {@linkplain #setAttribute(String, Object)} and {@linkplain #getAttribute(String, Class)} methods are available
 * which work on the generic Map&lt;String, Object&gt; {@linkplain #getAttributes() attributes map}.
 * <p><b>Make sure that the {@code String} names and values contain no reference to the respective REFLEX model artifact 
 * this metadata info object belongs to in order to prevent endless recursions when serialized</b>.
 * <h2>Example</h2>
 * <code>
 * <pre>
 * public class DummyMetadataInfo extends MetadataInfo {
 *     static {
 *         MetadataInfo.register(DummyMetadataInfo.class, "Dummy");
 *     }
 *     public DummyMetadataInfo() {
 *         super();
 *     }
 *     public String getSomeProperty() {
 *         return getAttribute("SomeProperty", String.class); 
 *     }
 * }
 * 
 * DummyMetadataInfo dummy = MetadataInfo
 *     .from(Collections.singletonMap("SomeProperty", "Hallo"))
 *     .create(DummyMetadataInfo.class);
 * assertThat(dummy).isNotNull();
 * assertThat(MetadataInfo.getKey(DummyMetadataInfo.class)).isEqualTo("Dummy");
 * assertThat(dummy.getSomeProperty()).isEqualTo("Hallo");
 * </pre>
 * </code>
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public abstract class MetadataInfo extends AbstractModelObject {
    
    /**
     * A static HashMap without synchronization; entries are added from subclass static
     * initializers when those classes load.
     */
    private static final Map<Class<? extends MetadataInfo>, String> registry = new HashMap<>();
    
    protected static final void register(Class<? extends MetadataInfo> metadataInfoClass, String metadataInfoKey) {
        registry.put(metadataInfoClass, metadataInfoKey);
    }
    
    public static final String getKey(Class<? extends MetadataInfo> metadataInfoClass) {
        String key = registry.get(metadataInfoClass);
        // A missing key triggers Class.forName, which runs the subclass's static initializer so it
        // registers itself. If the subclass never registers, null is still returned.
        if (key == null) { /* ensure to load the class and automatically register it */
            try {
                Class.forName(metadataInfoClass.getName());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Metadat-Info class could not be loaded.", e);
            }
            key = registry.get(metadataInfoClass);
        }
        return key;
    }
    
    public static final MetadataInfoFactory from(Map<String, Object> metadataInfoAttributes) {
        return new MetadataInfoFactory(metadataInfoAttributes);
    }
    
    @JsonIgnore
    private final Map<String, Object> attributes = new HashMap<>();
    
    public final Map<String, Object> getAttributes() {
        return this.attributes;
    }

    protected final void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }
    
    /**
     * The cast is unchecked; a stored value of another type fails only where the caller uses it.
     */
    protected final <T> T getAttribute(String name, Class<T> type) {
        return (T) this.attributes.get(name);
    }
    
    protected final boolean hasAttribute(String name) {
        return this.attributes.containsKey(name);
    }

    public static final class MetadataInfoFactory {
        
        private final Map<String, Object> metadataInfoAttributes;
        
        private MetadataInfoFactory(Map<String, Object> metadataInfoAttributes) {
            this.metadataInfoAttributes = metadataInfoAttributes;
        }
        
        /**
         * Needs an accessible no-argument constructor; the entries of the given map are copied
         * into the new object's own attribute map.
         */
        public <T extends MetadataInfo> T create(Class<T> metadataInfoClass) {
            T metadataInfo = null;
            try {
                metadataInfo = metadataInfoClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Metadatainfo object of type " +  metadataInfoClass.getSimpleName() + " could not be created.", e);
            }
           
            for (Map.Entry<String, Object> attribute : metadataInfoAttributes.entrySet()) {
                metadataInfo.setAttribute(attribute.getKey(), attribute.getValue());
            }
            
            return metadataInfo;
        }
    }
}
