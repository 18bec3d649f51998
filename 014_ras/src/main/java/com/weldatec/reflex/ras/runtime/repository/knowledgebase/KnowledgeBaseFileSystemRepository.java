package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.KnowledgeBaseDecodeException;
import com.weldatec.reflex.ras.core.domain.events.knowledgebase.KnowledgeBaseDeployedEvent;
import com.weldatec.reflex.ras.core.domain.events.knowledgebase.KnowledgeBaseUndeployedEvent;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.KnowledgeBaseAlreadyDeployedException;
import com.weldatec.reflex.ras.internalapi.knowledgebase.KnowledgeBaseManifest;
import com.weldatec.reflex.ras.runtime.util.JarUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipError;
import java.util.zip.ZipException;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Repository;

/**
 * Keeps deployed knowledge bases in memory, keyed by id including version, and stores their JARs
 * in the deployment directory.
 */
@Repository
public class KnowledgeBaseFileSystemRepository
        implements KnowledgeBaseRepository, ApplicationContextAware {

    private static final Logger LOG = LoggerFactory.getLogger(KnowledgeBaseFileSystemRepository.class);

    /**
     * Application context, which is set using Spring.
     */
    private ApplicationContext applicationContext;
    private final KnowledgeBaseFileSystemRepositoryConfig config;
    private final KnowledgeBaseFileSystemLoader knowledgeBaseLoader;
    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * Keys always carry a version; find rejects ids without one. Values are open knowledge bases
     * that must be closed when removed.
     */
    private final ConcurrentHashMap<KnowledgeBaseId, KnowledgeBase> knowledgeBaseIdIndex = new ConcurrentHashMap<>();

    public KnowledgeBaseFileSystemRepository(
            KnowledgeBaseFileSystemLoader knowledgeBaseFileSystemLoader,
            KnowledgeBaseFileSystemRepositoryConfig config,
            ApplicationEventPublisher applicationEventPublisher) {
        this.knowledgeBaseLoader = knowledgeBaseFileSystemLoader;
        this.config = config;
        this.applicationEventPublisher = Objects.requireNonNull(applicationEventPublisher);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @EventListener
    public void start(ContextRefreshedEvent event) {
        // Context refresh events also come from child contexts; only this bean's own context
        // triggers the deployment scan.
        if (!Objects.equals(event.getSource(), applicationContext)) {
            return;
        }
        LOG.info("Deploying knowledge base(s)");
        deployExistingKnowledgeBases();
        LOG.info("Knowledge base(s) deployed.");
    }

    @PreDestroy
    public void stop() {
        LOG.info("stopping");
        // A parallelism threshold of 1 lets removal run in parallel. Failures are logged per entry
        // so one failed close does not stop the others.
        knowledgeBaseIdIndex.forEachKey(1, kbId -> {
            try {
                removeKnowledgeBaseFromRepository(kbId);
            } catch (RuntimeException e) {
                LOG.warn("Knowledge base already removed: {}", e);
            }
        });
        LOG.info("stopped");
    }

    private void deployExistingKnowledgeBases() {
        final Path deploymentPath = config.getDeploymentDirectory();
        final File deploymentDir = deploymentPath.toFile();

        // A missing deployment directory is normal on first start; nothing is deployed and no
        // error is raised.
        if (!deploymentDir.exists() || !deploymentDir.isDirectory()) {
            LOG.info("Deployment directory does not exist: '{}'", deploymentPath.toAbsolutePath());
            return;
        }

        try (DirectoryStream<Path> dirStream = Files
                .newDirectoryStream(deploymentPath)) {
            for (Path path : dirStream) {
                // Only names ending in ".jar" are tried here, and load checks the extension again.
                if (path.getFileName().toString().endsWith(".jar")) {
                    LOG.info("Deploying existing KnowledgeBase from '{}'",
                            path.toAbsolutePath());
                    // Startup deploys from the file already in place, so no copy is made, unlike
                    // deploy.
                    deployOnStartUp(path);
                }
            }
        } catch (IOException e) {
            LOG.error("Unable to deploy KnowledgeBases from path '{}'", deploymentPath,
                    e);
        }
    }

    /**
     * Deploys the specified knowledge base found in the deployment directory on start up.
     * Failures are logged and do not stop the start up.
     *
     * @param path The path to the JAR file.
     */
    private void deployOnStartUp(Path path) {
        LOG.info("deploying KB from '{}'", path);
        try {
            final KnowledgeBaseId kbId = getKnowledgeBaseIdFromJar(path);
            // Checking the manifest id first avoids opening the JAR when it would be rejected
            // anyway.
            checkCedentKbIdVersionAndCloseKbOnFailure(kbId, path, Optional.empty());
            addKbToIndex(path);
        } catch (RuntimeException e) {
            LOG.warn("deploy of KB failed: '{}'", path, e);
        }
    }

    /**
     * If the knowledge base id validation is set to SINGLE this method will only deploy the
     * knowledge base if the specified knowledge base id matches the acceptable knowledge base id.
     *
     * @param origin The path to the JAR file.
     * @return id of the deployed knowledge base
     * @throws KnowledgeBaseAlreadyDeployedException      If a KnowledgeBase with the same ID and version has already been deployed.
     * @throws KnowledgeBaseStorageException If the KnowledgeBase JAR could not be copied to the deployment directory.
     */
    @Override
    public KnowledgeBaseId deploy(Path origin) {
        // Stays null until the copy succeeds, so the cleanup below only deletes a file this call
        // created.
        Path persistentLocation = null;
        LOG.info("deploying KB from '{}'", origin);
        try {
            final KnowledgeBaseId kbId = getKnowledgeBaseIdFromJar(origin);
            checkCedentKbIdVersionAndCloseKbOnFailure(kbId, origin, Optional.empty());
            // The copy, not the origin, is indexed, so the knowledge base outlives removal of the
            // origin file.
            persistentLocation = store(origin);
            addKbToIndex(persistentLocation);
            return kbId;
        } catch (RuntimeException e) {
            LOG.warn("deploy of KB failed: '{}'", origin, e);
            if (persistentLocation != null) {
                try {
                    // If indexing fails after the copy, the copy is deleted so the directory does
                    // not gain a JAR that would be deployed again on the next start.
                    Files.deleteIfExists(persistentLocation);
                } catch (IOException ioe) {
                    throw new IllegalStateException("Cannot delete knowledge base from deployment directory " + persistentLocation, ioe);
                }
            }
            // The original exception is rethrown unless deleting the copy itself fails.
            throw e;
        }
    }

    /**
     * Store the knowledge base jar in the defined deployment directory.
     *
     * @param origin origin of the knowledge base jar
     * @return the path of the knowledge base jar in the deployment directory
     */
    private Path store(Path origin) {
        //get all information and name new kb jar
        String fileName = generateKBFileName(origin);

        Path persistPath = null;
        try {
            //create deployment directory if not exist
            createDeploymentDirectoryIfAbsent();
            //try to put kb file in deployment directory
            persistPath = config.getDeploymentDirectory().resolve(fileName);
            // Files.copy without options fails if the target exists; the random UUID in the name
            // keeps clashes unlikely.
            return Files.copy(origin, persistPath);
        } catch (IOException e) {
            try {
                //remove a partially copied kb file from deployment directory
                if (persistPath != null) {
                    Files.deleteIfExists(persistPath);
                }
            } catch (IOException e1) {
                // The copy failure, not the delete failure, is reported either way.
                throw new KnowledgeBaseStorageException(e);
            }
            throw new KnowledgeBaseStorageException(e);
        }
    }

    /**
     * Creates the folder structure needed for the deployment directory of the Reflex Context.
     *
     * @throws IOException If the directory structure could not be created.
     */
    private void createDeploymentDirectoryIfAbsent() throws IOException {
        if (Files.exists(config.getDeploymentDirectory())) {
            if (!Files.isDirectory(config.getDeploymentDirectory())) {
                throw new FileAlreadyExistsException(
                        config.getDeploymentDirectory().toString(), null,
                        "The deployment directory is no directory!");
            }
        } else {
            Files.createDirectories(config.getDeploymentDirectory());
        }
    }

    /**
     * Generates a file name based on the content of the knowledge base jar.
     *
     * @param origin Original path of the file.
     * @return filename of knowledge base jar
     */
    private String generateKBFileName(Path origin) {
        KnowledgeBaseId knowledgeBaseId = getKnowledgeBaseIdFromJar(origin);
        // A knowledge base without a version cannot be stored, because the version is part of its
        // file name.
        final Version kbVersion = knowledgeBaseId.getVersion().toJavaUtil().orElseThrow(() -> new InvalidKnowledgeBaseVersionException("Knowledge base version is undefined: "
                + knowledgeBaseId));
        // Names take the form cedent-id-version-uuid.jar, for example "C1-kb-1.2.0-<uuid>.jar".
        return new StringBuilder()
                .append(knowledgeBaseId.getCedentId()).append("-")
                .append(knowledgeBaseId.getId()).append("-")
                .append(kbVersion).append("-")
                .append(UUID.randomUUID().toString()).append(".jar")
                .toString();
    }

    private void addKbToIndex(Path path) {
        final KnowledgeBase kb   = load(path);
        final KnowledgeBaseId kbId = kb.getId();
        // putIfAbsent makes the duplicate check atomic. The earlier isAcceptableKbVersion check
        // can race with a concurrent deploy of the same id.
        KnowledgeBase previousValue = knowledgeBaseIdIndex.putIfAbsent(kb.getId(), kb);
        if (previousValue == null) {
            applicationEventPublisher.publishEvent(new KnowledgeBaseDeployedEvent(kb.getId()));
            LOG.info("deployed KB successfully: {}", kb.getId());
        } else {
            LOG.info("Same knowledge base is already deployed: {}", kbId);
            // The newly loaded copy is closed; the already indexed instance stays in use.
            closeChecked(kb);
            throw new KnowledgeBaseAlreadyDeployedException(kbId);
        }
    }

    /**
     * Reads the knowledge base id (id, cedent id and reference version) from the manifest of the
     * provided JAR file.
     *
     * @param path full path of the knowledge base jar
     * @return knowledge base id
     */
    private KnowledgeBaseId getKnowledgeBaseIdFromJar(Path path) {
        KnowledgeBaseId knowledgeBaseId;
        try {
            KnowledgeBaseManifest manifest = new KnowledgeBaseManifest(JarUtils.loadManifest(path));
            final String versionString = manifest.getAttribute("KnowledgeBase-ReferenceVersion");
            final Version version = new Version(versionString);
            final String id = manifest.getAttribute("KnowledgeBase-ID");
            final String cedentId = manifest.getAttribute("Cedent-ID");
            knowledgeBaseId = KnowledgeBaseId.create(id, cedentId, version);
            return knowledgeBaseId;
        } catch (ZipException | ZipError e) {
            throw new KnowledgeBaseDecodeException(e.getMessage());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }


    public boolean undeploy(Path path) {
        KnowledgeBaseId kbId = getKnowledgeBaseIdFromJar(path);
        return undeploy(kbId);
    }

    /**
     * Removes a knowledge base from the repository and the filesystem.
     *
     * @param kbId id of the knowledge base that should be removed
     * @return status of the undeploy
     */
    @Override
    public boolean undeploy(KnowledgeBaseId kbId) {
        boolean success = false;
        Path origin = null;
        LOG.info("Undeploy knowledge base with Id '{}'", kbId);
        // The index is keyed by versioned id, so an id without a version cannot name one entry.
        if (!kbId.getVersion().isPresent()) {
            throw new InvalidKnowledgeBaseVersionException("No version present");
        }
        //check if the knowledge base exist
        Optional<KnowledgeBase> kb = find(kbId);
        if (kb.isPresent()) {
            try {
                KnowledgeBase knowledgeBase = kb.get();
                origin = knowledgeBase.getOrigin();
                success = removeKnowledgeBaseFromRepository(kbId);
                // The file is only deleted once the knowledge base reports itself closed, so an
                // open JAR is never removed.
                if (success) {
                    //remove knowledge base file
                    Files.deleteIfExists(origin);
                    LOG.info("Undeployed KB successfully: {}", kbId);
                    applicationEventPublisher.publishEvent(new KnowledgeBaseUndeployedEvent(kbId));

                }
            } catch (RuntimeException e) {
                LOG.warn("Undeploy of KB failed: '{}'", kbId);
                throw e;
            } catch (IOException e) {
                LOG.warn("Deletion of undeployed KB failed: '{}'", origin);
                throw new IllegalStateException("Deletion of undeployed KB failed: " + origin, e);
            }
        } else {
            // Undeploying something that is not deployed counts as success.
            success = true;
            //nothing to do
            LOG.info("Try to undeploy knowledge base with Id '{}' but no such knowledge base is deployed.", kbId);
        }
        return success;
    }

    /**
     * Loads a knowledge base and returns a {@link KnowledgeBase} object encapsulating the knowledge base.
     *
     * @param path Path to the jar file of the knowledge base.
     * @return KnowledgeBase object of knowledge base.
     * @throws NullPointerException     If {@code path} is {@code null}.
     * @throws IllegalArgumentException If the knowledge base cannot be loaded.
     * @throws IllegalArgumentException If the provided file is not a JAR file (".jar").
     */
    private KnowledgeBase load(Path path) {
        final PathMatcher extensionMatcher = path.getFileSystem().
                getPathMatcher("glob:**/*.jar");
        KnowledgeBase kb;
        if (extensionMatcher.matches(path)) {
            LOG.info("Loading knowledge base from {}", path);
            try {
                kb = knowledgeBaseLoader.create(path);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot deploy knowledge base", e);
            }
        } else {
            throw new IllegalArgumentException("Unknown file extension for knowledge base " + path);
        }
        // Checked again after loading, using the id the loader reports, which may differ from the
        // one read from the manifest. On rejection the loaded knowledge base is closed before
        // throwing.
        checkCedentKbIdVersionAndCloseKbOnFailure(kb.getId(), path, Optional.of(kb));
        return kb;
    }

    private void checkCedentKbIdVersionAndCloseKbOnFailure(KnowledgeBaseId kbId, Path path, Optional<KnowledgeBase> kb) {
        // Rejections about the id and cedent take precedence over duplicate-version rejections.
        if (!isAcceptableCedentAndKbId(kbId)) {
            LOG.info("Invalid cedent/KbId '{}', closing {}", kbId, path);
            kb.ifPresent(this::close);
            // close, not closeChecked, is used here so that a failed close does not replace the
            // validation exception.
            throw new KbSingleModeValidationException();
        } else if (!isAcceptableKbVersion(kbId)) {
            LOG.info("Same knowledge base is already deployed, closing {}", path);
            kb.ifPresent(this::close);
            throw new KnowledgeBaseAlreadyDeployedException(kbId);
        }
    }

    /**
     * Returns an unmodifiable collection of all knowledge bases in the repository.
     *
     * @return collection of all knowledge bases
     */
    @Override
    public Collection<KnowledgeBase> getAll() {
        // This is a live view of the map; it reflects later deploys and undeploys.
        return Collections.unmodifiableCollection(knowledgeBaseIdIndex.values());
    }

    @Override
    public Collection<KnowledgeBase.Description> getContents() {
        return getAll().stream().map(KnowledgeBase::getDescription).collect(Collectors.toList());
    }

    private boolean isAcceptableCedentAndKbId(KnowledgeBaseId knowledgeBaseId) {
        if (config.getKnowledgeBaseIdValidation()
                == KnowledgeBaseRepository.Configuration.KnowledgeBaseIdValidation.MULTIPLE) {
            return true;
        }
        KnowledgeBaseId acceptable = getAcceptableKnowledgeBaseId();
        // In SINGLE mode the first deployment is accepted when the index is empty. After that only
        // the same id and cedent are allowed, in any version.
        return acceptable == null ||
                acceptable.getId().equals(knowledgeBaseId.getId()) &&
                        acceptable.getCedentId().equals(knowledgeBaseId.getCedentId());
    }

    /**
     * Returns the acceptable knowledge base ID, either the deployed one or any.
     *
     * @return the acceptable KB ID, '*' if any is, or null if none is deployed yet.
     */
    @Override
    public KnowledgeBaseId getAcceptableKnowledgeBaseId() {

        switch (config.getKnowledgeBaseIdValidation()) {
            case SINGLE:
                if (knowledgeBaseIdIndex.isEmpty()) {
                    return null;
                } else {
                    // Every deployed entry shares the same id and cedent in SINGLE mode, so any
                    // one of them represents them all.
                    KnowledgeBase deployedKb = Iterables.getFirst(knowledgeBaseIdIndex.values(), null);
                    return KnowledgeBaseId.create(deployedKb.getId().getId(), deployedKb.getId().getCedentId());
                }
            case MULTIPLE:
                // The "*" values are only returned to callers; isAcceptableCedentAndKbId never
                // compares against them.
                return KnowledgeBaseId.create("*", "*");
            default:
                throw new UnsupportedOperationException(config.getKnowledgeBaseIdValidation().name());
        }
    }

    private boolean isAcceptableKbVersion(KnowledgeBaseId knowledgeBaseId) {
        return !find(knowledgeBaseId).isPresent();
    }

    /**
     * Removes a knowledge base from the cache (ConcurrentHashMap).
     * The knowledge base will be closed and removed from the index.
     *
     * @param knowledgeBaseId id of the knowledge base that should be removed
     * @return status of the undeploy
     */
    private boolean removeKnowledgeBaseFromRepository(KnowledgeBaseId knowledgeBaseId) {
        LOG.info("Remove knowledge base from cache: {}", knowledgeBaseId);

        KnowledgeBase removed = knowledgeBaseIdIndex.remove(knowledgeBaseId);
        if (removed == null) {
            LOG.warn("Cannot close knowledge base {}", knowledgeBaseId);
            throw new KnowledgeBaseNotAvailableException("Knowledge base is not available. " + knowledgeBaseId);
        }

        LOG.info("Closing knowledge base {}", knowledgeBaseId);
        closeChecked(removed);
        // The entry is already out of the index even when this returns false.
        return removed.isClosed();
    }

    /**
     * Logs close failures without throwing; used on rejection paths where another exception
     * follows.
     */
    private void close(KnowledgeBase kb) {
        try {
            kb.close();
            LOG.info("Knowledge base {} is closed", kb.getOrigin());
        } catch (IOException e) {
            LOG.warn("Closing of knowledge base {} failed", kb.getOrigin(), e);
        }
    }

    /**
     * Throws on close failure so callers learn the knowledge base may still hold its file.
     */
    private void closeChecked(KnowledgeBase kb) {
        try {
            kb.close();
            LOG.info("Knowledge base {} is closed", kb.getOrigin());
        } catch (IOException e) {
            LOG.warn("Closing of knowledge base {} failed", kb.getOrigin(), e);
            throw new KnowledgeBaseCloseException(kb, e);
        }
    }

    /**
     * Returns the corresponding {@link KnowledgeBase KnowledgeBase} object to a deployed knowledge base
     * for given Id and version.
     * Returns an empty {@link Optional Optional} if the given knowledge base is not deployed.
     *
     * @param id      Knowledge base Id.
     * @param cedentId Cedent Id.
     * @param version Knowledge base version.
     * @return Related Knowledge base object if available, empty otherwise.
     */
    @Override
    public Optional<KnowledgeBase> find(String id, String cedentId, Version version) {
        return find(KnowledgeBaseId.create(id, cedentId, version));
    }

    public Optional<KnowledgeBase> find(Path path) {
        KnowledgeBaseId knowledgeBaseId = getKnowledgeBaseIdFromJar(path);
        return find(knowledgeBaseId);
    }

    private Optional<KnowledgeBase> find(KnowledgeBaseId knowledgeBaseId) {
        Preconditions.checkArgument(knowledgeBaseId.hasVersion(), "Version is missing from KnowledgeBaseId: " + knowledgeBaseId.toString());
        return Optional.ofNullable(knowledgeBaseIdIndex.get(knowledgeBaseId));
    }

    /**
     * Finds the latest versions of all deployed knowledge bases for a given {@code id}.
     *
     * @param id Knowledge base Id.
     * @return latest versions of all deployed knowledge bases with {@code id}
     */
    @Override
    public Collection<KnowledgeBase> findLatest(String id) {
        // Groups by id and cedent without version, then keeps the highest version in each group,
        // giving one knowledge base per cedent.
        final Map<KnowledgeBaseId, Optional<KnowledgeBase>> candidates = knowledgeBaseIdIndex
                .entrySet()
                .stream()
                .filter(entry -> entry.getKey().getId().equals(id))
                .collect(
                        Collectors.groupingBy(this::kbIdWithoutVersion,
                                Collectors.mapping(this::toKnowledgeBase,
                                        Collectors.maxBy(Comparator.comparing(KnowledgeBase::getVersion)))));

        return candidates
                .values()
                .stream()
                .map(o -> o.orElseThrow(() -> new IllegalStateException("KB is missing")))
                .collect(Collectors.toList());
    }

    private KnowledgeBaseId kbIdWithoutVersion(Map.Entry<KnowledgeBaseId, KnowledgeBase> entry) {
        return KnowledgeBaseId.create(entry.getKey().getId(), entry.getKey().getCedentId());
    }

    private KnowledgeBase toKnowledgeBase(Map.Entry<KnowledgeBaseId, KnowledgeBase> entry) {
        return entry.getValue();
    }

    /**
     * Finds the latest version of the deployed knowledge base for a given {@code id} and {@code cedentId}.
     *
     * @param id       Knowledge base Id.
     * @param cedentId Cedent Id.
     * @return latest version of the deployed knowledge base with {@code id} and {@code cedentId}, if any
     */
    @Override
    public Optional<KnowledgeBase> findLatest(String id, String cedentId) {
        return knowledgeBaseIdIndex
                .values()
                .stream()
                .filter(kb -> kb.getId().getId().equals(id) && kb.getId().getCedentId().equals(cedentId))
                .max(Comparator.comparing(KnowledgeBase::getVersion));
    }

    @Override
    public KnowledgeBase findOrFail(KnowledgeBaseId knowledgeBaseId) {
        // With a version the exact match is returned; without one, the latest deployed version is
        // returned.
        if (knowledgeBaseId.hasVersion()) {
            return findOrFail(knowledgeBaseId.getId(), knowledgeBaseId.getCedentId(), knowledgeBaseId.getVersion().get());
        } else {
            return findLatestOrFail(knowledgeBaseId.getId(), knowledgeBaseId.getCedentId());
        }
    }

    /**
     * Gets a knowledge base for given {@code id} and {@code version}
     *
     * @param id Knowledge base Id.
     * @return knowledge base
     * @throws KnowledgeBaseNotAvailableException if the knowledge base is not deployed.
     */
    private KnowledgeBase findOrFail(String id, String cedentId, Version version) {
        final Optional<KnowledgeBase> knowledgeBase = find(id, cedentId, version);
        if (knowledgeBase.isPresent()) {
            return knowledgeBase.get();
        } else {
            throw new KnowledgeBaseNotAvailableException(
                    "Knowledge base is not available. [id: " + id
                            + ", version: " + version
                            + ", cedent: " + cedentId + "]");
        }
    }

    /**
     * Gets latest version of knowledge base for given {@code id}
     *
     * @param id       Knowledge base Id.
     * @param cedentId Cedent Id.
     * @return Latest version of knowledge base
     * @throws KnowledgeBaseNotAvailableException if the knowledge base is not deployed.
     */
    private KnowledgeBase findLatestOrFail(String id,
                                           String cedentId) {
        final Optional<KnowledgeBase> knowledgeBase = findLatest(id, cedentId);
        if (knowledgeBase.isPresent()) {
            return knowledgeBase.get();
        } else {
            throw new KnowledgeBaseNotAvailableException(
                    "No version of knowledge base is available. [id: " + id
                            + ", cedent: " + cedentId + "]");
        }
    }
}
