/*
 * Keeps compiled Drools KieBases in a size-bounded map keyed by knowledge base id, so sessions for
 * the same knowledge base reuse one KieBase. On a cache miss getKieBase builds the KieBase, either
 * by deserializing a precompiled file or by compiling the knowledge base's DRL files, and then
 * stores it. Deploy events warm the cache ahead of the first session and undeploy events drop the
 * entry. The cache only exists after initCache has run, so getKieBase relies on the Spring
 * post-construct phase having completed.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.Collections2;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.core.domain.events.knowledgebase.KnowledgeBaseDeployedEvent;
import com.weldatec.reflex.ras.core.domain.events.knowledgebase.KnowledgeBaseUndeployedEvent;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseIOException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.drools.core.common.DroolsObjectInputStream;
import org.kie.api.KieBase;
import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.Message;
import org.kie.api.io.KieResources;
import org.kie.api.io.Resource;
import org.kie.api.io.ResourceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Manages all KieBases from the cache and handles caching/compilation if required
 */
@Component
public class KieBaseManager {

    private static final Logger LOG = LoggerFactory.getLogger(KieBaseManager.class);

    /**
     * Read from RasCoreProperties in the constructor but validated only later, in initCache.
     */
    private int maxCacheSize;

    private KnowledgeBaseRepository knowledgeBaseRepository;

    /**
     * Created in initCache, not in the constructor, so it is null until then.
     */
    private CacheMap<KnowledgeBaseId, KieBase> cachedKieBases;

    public KieBaseManager(KnowledgeBaseRepository knowledgeBaseRepository, RasCoreProperties rasCoreProperties) {

        this.knowledgeBaseRepository = Objects.requireNonNull(knowledgeBaseRepository, "Knowledge base repository must not be null");
        Objects.requireNonNull(rasCoreProperties, "RasCoreProperties must not be null");

        this.maxCacheSize = rasCoreProperties.getMaxCacheSize();
    }

    @PostConstruct
    private void initCache() {
        // A zero or negative size makes the post-construct callback throw, which stops the bean
        // from being created.
        if (this.maxCacheSize < 1) {
            LOG.error("Invalid value for 'cache size': '{}'.", this.maxCacheSize);
            throw new IllegalArgumentException("Value for 'cache size: '" + this.maxCacheSize + "' must not be 0 or less");
        }
        LOG.info("Initializing knowledge base drools cache with a maximum of {}", this.maxCacheSize);
        cachedKieBases = new CacheMap<>(this.maxCacheSize);
    }

    /**
     * The whole lookup, including a possibly slow compile, runs under the instance lock, so
     * concurrent callers wait for each other and a KieBase for one id is not built twice in
     * parallel. What the map drops when it is full is decided by CacheMap.
     */
    public synchronized KieBase getKieBase(KnowledgeBase knowledgeBase) {

        KnowledgeBaseId knowledgeBaseId = knowledgeBase.getId();

        KieBase kieBase = cachedKieBases.get(knowledgeBaseId);

        if (null == kieBase) {
            kieBase = createNewKieBase(knowledgeBase);

            //Keep in cache
            cachedKieBases.put(knowledgeBaseId, kieBase);
        } else {
            LOG.debug("Cache hit for drools rules in KnowledgeBase '{}'", knowledgeBaseId);
        }

        return kieBase;
    }

    private synchronized void unloadKieBase(KnowledgeBaseId knowledgeBaseId) {
        // Removing an id that is not cached does nothing, not even the log line.
        if (cachedKieBases.containsKey(knowledgeBaseId)) {
            LOG.info("Removing loaded drools rules from cache for knowledge base {}", knowledgeBaseId);
            cachedKieBases.remove(knowledgeBaseId);
        }

    }

    private KieBase createNewKieBase(KnowledgeBase knowledgeBase) {

        KnowledgeBaseId knowledgeBaseId = knowledgeBase.getId();

        KieBase kieBase;

        String resourceDir = "knowledge";
        String resourceName = "knowledgeBase.drl.ser";

        // A precompiled knowledge/knowledgeBase.drl.ser takes precedence; the DRL sources are
        // compiled only when that file is absent.
        if (knowledgeBase.containsResource(resourceDir, resourceName)) {

            LOG.info("Deserializing and caching precompiled drools rules from KnowledgeBase '{}'", knowledgeBaseId);

            KnowledgeBaseResource knowledgeResource = knowledgeBase.getCheckedResource(resourceDir, resourceName);

            kieBase = deserializePrecompiledKieBase(knowledgeResource);

            LOG.info("Successfully deserialized and cached precompiled drools rules from KnowledgeBase '{}'", knowledgeBaseId);

        } else {

            try {

                LOG.info("Compiling and caching drools rules from KnowledgeBase '{}'", knowledgeBaseId);

                Collection<KnowledgeBaseResource> knowledgeResources = knowledgeBase.getResources(resourceDir);

                kieBase = compileKieBase(knowledgeResources);

                LOG.info("Successfully compiled and cached drools rules from KnowledgeBase '{}'", knowledgeBaseId);

            } catch (KnowledgeBaseIOException e) {
                // Only a failure to list the directory is wrapped here; compile problems surface
                // from compileKieBase as its own exceptions.
                throw new AssessmentEngineException("Unable to load drools files from directory " + resourceDir, e);
            }
        }

        return kieBase;

    }

    private KieBase deserializePrecompiledKieBase(KnowledgeBaseResource serializedKnowledgeResource) {
        // Drools' own ObjectInputStream subclass reads the serialized KieBase, and
        // try-with-resources closes the underlying stream on success and failure alike.
        try (ObjectInputStream in = new DroolsObjectInputStream(serializedKnowledgeResource.getInputStream())) {
            return (KieBase) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new AssessmentEngineException("Unable to load precompiled knowledge base: " + serializedKnowledgeResource, e);
        }
    }

    private KieBase compileKieBase(Collection<KnowledgeBaseResource> knowledgeResources) {

        // The suffix match is case-sensitive, so a file ending in ".DRL" is ignored;
        // Collections2.filter returns a live filtered view of the input, not a copy.
        Collection<KnowledgeBaseResource> droolsFiles = Collections2.filter(knowledgeResources, input -> input.getName().endsWith(".drl"));

        if (droolsFiles.isEmpty()) {
            throw new AssessmentEngineException(String.format("The compiled KnowledgeBase does not contain any drools files in path '%s'", "knowledge"));
        }

        KieServices kieServices = KieServices.Factory.get();
        KieFileSystem kieFileSystem = kieServices.newKieFileSystem();

        for (KnowledgeBaseResource knowledgeResource : droolsFiles) {

            Resource resource = buildDroolsResource(knowledgeResource);
            kieFileSystem.write(resource);
        }

        KieBuilder kbuilder = kieServices.newKieBuilder(kieFileSystem);
        kbuilder.buildAll();

        // Any error-level message aborts the build, with all builder messages in the exception
        // text; warnings alone are let through.
        if (kbuilder.getResults().hasMessages(Message.Level.ERROR)) {
            throw new IllegalArgumentException("Build Errors:\n" + kbuilder.getResults().toString());
        }

        // No pom is written to the file system, so the builder installs the module under the
        // repository's default release id, which is why the container is created from that id.
        return kieServices
                .newKieContainer(kieServices.getRepository().getDefaultReleaseId())
                .newKieBase(kieServices.newKieBaseConfiguration(null));

    }

    private Resource buildDroolsResource(KnowledgeBaseResource knowledgeResource) {
        try (InputStream stream = knowledgeResource.getInputStream()) {
            KieResources kieResources = KieServices.Factory.get().getResources();

            // The whole file is read into memory and tagged as UTF-8 DRL; its target path in the
            // virtual file system is the resource's own name.
            Resource resource = kieResources.newByteArrayResource(stream.readAllBytes(), StandardCharsets.UTF_8.name());
            resource.setResourceType(ResourceType.DRL);
            resource.setTargetPath(knowledgeResource.getName());

            return resource;

        } catch (IOException e) {
            throw new AssessmentEngineException("Unable to load drools file: " + knowledgeResource, e);
        }
    }

    @EventListener
    public void knowledgeBaseRegistered(KnowledgeBaseDeployedEvent event) {
        // Builds or finds the KieBase right away, so the first assessment after deployment does
        // not pay the compile cost.
        getKieBase(knowledgeBaseRepository.findOrFail(event.getKnowledgeBaseId()));
    }

    @EventListener
    public void knowledgeBaseUnregistered(KnowledgeBaseUndeployedEvent event) {
        // Only the cache entry is dropped; sessions already created from that KieBase are not
        // touched by this call.
        unloadKieBase(event.getKnowledgeBaseId());
    }
}
