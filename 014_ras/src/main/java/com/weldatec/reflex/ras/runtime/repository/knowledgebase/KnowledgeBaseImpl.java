/*
 * Opens a knowledge base archive at a given path and gives access to its manifest attributes, its
 * files and its deserialized master data. The constructor reads the jar manifest, builds the
 * KnowledgeBaseId from the ID, cedent and reference version attributes, and checks the compiler
 * version. Only after those checks does it mount the archive as a zip file system, which every
 * resource lookup then resolves paths against. Master data is read once through that file system
 * at construction. close() shuts the file system under a lock that also guards the closed flag.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.domain.service.assessment.AssessmentEngineException;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.UnsupportedKnowledgeBaseCompilerVersionException;
import com.weldatec.reflex.ras.internalapi.ProjectVersion;
import com.weldatec.reflex.ras.internalapi.QualifiedVersion;
import com.weldatec.reflex.ras.internalapi.knowledgebase.KnowledgeBaseManifest;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.runtime.util.JarUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.ClosedFileSystemException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KnowledgeBaseImpl implements KnowledgeBase {

    private static final Logger LOG = LoggerFactory.getLogger(KnowledgeBaseImpl.class);

    /**
     * Guards the closed flag so that isClosed() and close() see a consistent state across threads.
     */
    private final Lock stateLock = new ReentrantLock();
    private final FileSystem fileSystem;
    private final Path origin;
    private final KnowledgeBaseManifest manifest;
    private final KnowledgeBaseId knowledgeBaseId;
    private final Version version;

    private boolean closed;

    /**
     * Assigned once in the constructor from masterdata.ser and returned as is by getMasterdata().
     */
    private KnowledgeBaseDescriptor masterdata;

    /**
     * The order matters: the manifest and version checks run before the file system is opened, so
     * a rejected archive never leaves an open file system, and masterdata is read last because it
     * needs fileSystem.
     */
    KnowledgeBaseImpl(Path origin) throws IOException {
        this.origin = origin;
        manifest = new KnowledgeBaseManifest(JarUtils.loadManifest(origin));

        final String id = manifest.getAttribute("KnowledgeBase-ID");
        final String cedentId = manifest.getAttribute("Cedent-ID");
        final String versionString = manifest.getAttribute("KnowledgeBase-ReferenceVersion");
        this.version = new Version(versionString);
        this.knowledgeBaseId = KnowledgeBaseId.create(id, cedentId, version);

        // Throws UnsupportedKnowledgeBaseCompilerVersionException for a manifest without a
        // compiler version or with a different major or minor version.
        checkCompatibleCompilerVersion(knowledgeBaseId);
        closed = false;
        // Mounts the archive as a zip file system; every resource path below is resolved inside
        // it, not on the default file system.
        fileSystem = FileSystems.newFileSystem(origin, getClass().getClassLoader());
        masterdata = initMasterdata();
    }

    private void checkCompatibleCompilerVersion(KnowledgeBaseId kbId) {
        QualifiedVersion runtimeVersion = ProjectVersion.getVersion();

        if (!manifest.hasKnowledgeBaseCompilerVersion()) {
            throw new UnsupportedKnowledgeBaseCompilerVersionException(kbId, runtimeVersion, null);
        }

        QualifiedVersion knowledgeBaseCompilerVersion = manifest.getKnowledgeBaseCompilerVersion();
        // Only major and minor are compared, so a runtime 3.4 accepts a knowledge base compiled
        // with any 3.4 compiler, while one compiled with 3.5 or 2.4 is rejected.
        if (runtimeVersion.getMajor() != knowledgeBaseCompilerVersion.getMajor()
            || runtimeVersion.getMinor() != knowledgeBaseCompilerVersion.getMinor()) {
            throw new UnsupportedKnowledgeBaseCompilerVersionException(kbId, runtimeVersion,
                        knowledgeBaseCompilerVersion);
        }
    }

    private KnowledgeBaseDescriptor initMasterdata() {
        try {
            // Goes through getResource, so the master data file is decrypted when the manifest
            // marks it as encrypted content.
            KnowledgeBaseResource resource = getResource("masterdata", "masterdata.ser");
            try (ObjectInputStream in = new ObjectInputStream(resource.getInputStream())) {
                return (KnowledgeBaseDescriptor) in.readObject();
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            throw new AssessmentEngineException(String.format("Failed to read master data from knowledge base %s.", getId()), e);
        }
    }

    @Override
    public final Manifest getMetadata() {
        // Callers get a new Manifest built from the stored one, so changes they make to it do not
        // reach this knowledge base.
        return new Manifest(manifest.getJarManifest()); // make a copy.
    }

    @Override
    public Optional<String> getOptionalManifestAttributeValue(String attributeName) {
        return Optional.ofNullable(manifest.getAttribute(attributeName));
    }

    @Override
    public Map<String, String> getManifestAttributes() {
        return manifest.getAttributes();
    }

    @Override
    public Path getOrigin() {
        return origin;
    }

    @Override
    public final boolean isClosed() {
        stateLock.lock();
        try {
            return closed;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public void close() throws IOException {
        LOG.info("closing {} ({})", knowledgeBaseId, origin);
        stateLock.lock();
        try {
            // Calling isClosed() while holding stateLock works because the lock is reentrant; the
            // check makes a second close() a no-op that leaves the file system untouched.
            if (!isClosed()) {
                fileSystem.close();
                closed = true;
            }
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public KnowledgeBaseId getId() {
        return knowledgeBaseId;
    }

    @Override
    public boolean containsResource(String directory, String resourcePath) {
        // Once close() has shut the file system, this lookup fails with ClosedFileSystemException,
        // which is turned into KnowledgeBaseNotAvailableException carrying the knowledge base id.
        try {
            return Files.exists(fileSystem.getPath(directory, resourcePath));
        } catch (ClosedFileSystemException e) {
            // Concurrently closed
            throw new KnowledgeBaseNotAvailableException(
                    "Knowledge base not available. May be occur if the knowledge base was undeployed concurrently!"
                    + "[" + knowledgeBaseId + "]", e);
        }
    }

    @Override
    public KnowledgeBaseResource getResource(String directory, String resourcePath)
            throws KnowledgeBaseResourceNotFoundException {
        // Both arguments are joined as path segments of the archive file system, so directory
        // "masterdata" and resource "masterdata.ser" resolve to masterdata/masterdata.ser.
        return getResource(fileSystem.getPath(directory, resourcePath));
    }

    @Override
    public KnowledgeBaseResource getCheckedResource(String directory, String resourcePath) {
        try {
            return getResource(fileSystem.getPath(directory, resourcePath));
        } catch (KnowledgeBaseResourceNotFoundException e) {
            // Turns the checked not-found exception into an unchecked one for callers that treat a
            // missing resource as a programming error.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private KnowledgeBaseResource getResource(Path resourcePath) throws KnowledgeBaseResourceNotFoundException {
        // Checks that the path exists before wrapping it, so a returned resource always pointed to
        // an existing entry when it was created.
        if (!Files.exists(resourcePath)) {
            throw new KnowledgeBaseResourceNotFoundException(this, resourcePath);
        }

        // The manifest decides per path whether content is encrypted; only then is the manifest's
        // encryption name handed to the resource for decrypting on read.
        if (manifest.isEncryptedContent(resourcePath)) {
            return new KnowledgeBaseResourceImpl(resourcePath, manifest.getEncryption());
        }

        return new KnowledgeBaseResourceImpl(resourcePath);
    }

    @Override
    public Collection<KnowledgeBaseResource> getResources(String directory) throws KnowledgeBaseIOException {
        Path directoryPath = fileSystem.getPath(directory);
        // A missing directory, or a path that is a plain file, yields an empty list rather than an
        // exception.
        if (Files.exists(directoryPath) && Files.isDirectory(directoryPath)) {
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(directoryPath)) {
                Collection<KnowledgeBaseResource> resources = new ArrayList<>();
                // Lists direct entries only, not nested ones; subdirectories are also wrapped as
                // resources, and their isDirectory() returns true.
                for (Path resourcePath : directoryStream) {
                    resources.add(getResource(resourcePath));
                }
                return resources;
            } catch (IOException e) {
                // The original IOException is not attached; only the directory name appears in the
                // message.
                throw new KnowledgeBaseIOException(this, "Failed to read content of directory " + directory);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return manifest.getAttribute("KnowledgeBase-Name");
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public KnowledgeBase.Description getDescription() {
        return KnowledgeBase.Description.from(manifest.getJarManifest());
    }

    @Override
    public KnowledgeBaseDescriptor getMasterdata() {
        return this.masterdata;
    }
}
