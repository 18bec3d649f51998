/*
 * Builds a zip archive in memory and then writes it to disk. Chained calls fill the manifest main
 * attributes and an ordered map from entry path to bytes. writeTo then streams the manifest first,
 * unless withoutManifest was called, followed by each entry in the order it was added. The static
 * knowledgeBase factory is the usual starting point, and masterdata stores a descriptor with Java
 * serialization under a fixed path.
 */
package com.weldatec.reflex.ras.app.kb;

import com.weldatec.reflex.ras.internalapi.ProjectVersion;
import com.weldatec.reflex.ras.internalapi.knowledgebase.CompiledKnowledgeBaseConstants;
import com.weldatec.reflex.ras.internalapi.knowledgebase.KnowledgeBaseManifest;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipOutputStream;

/**
 * Writes a knowledge base archive the way the runtime reads it: {@code META-INF/MANIFEST.MF} with the
 * {@link KnowledgeBaseManifest} attributes, {@code masterdata/masterdata.ser} (a serialized
 * {@link KnowledgeBaseDescriptor}) and any further entries ({@code knowledge/*.drl}, {@code flexrules/*.flex},
 * {@code searchindices/...}) given by their path inside the archive.
 */
public final class KnowledgeBaseArchiveBuilder {

    /**
     * Main attributes collected by attribute(). They reach the archive only while withManifest is
     * still true.
     */
    private final Manifest manifest = new Manifest();
    /**
     * Insertion order here becomes the entry order in the zip. Adding a path a second time
     * replaces its bytes but keeps the position of the first insertion.
     */
    private final Map<String, byte[]> entries = new LinkedHashMap<>();
    private boolean withManifest = true;

    private KnowledgeBaseArchiveBuilder() {
        // Manifest-Version is set before any other attribute, so Manifest.write puts it on the
        // first line.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    }

    /**
     * An archive with id, cedent, reference version and the compiler version of this build
     * ({@code projectVersion.properties}).
     */
    public static KnowledgeBaseArchiveBuilder knowledgeBase(String id, String cedentId, String version) {
        // The compiler version is read from ProjectVersion at call time. A later attribute() call
        // with the same name replaces it, which SampleKnowledgeBase.main uses for its refused
        // archive.
        return new KnowledgeBaseArchiveBuilder()
                .attribute(KnowledgeBaseManifest.KNOWLEDGE_BASE_ID, id)
                .attribute(KnowledgeBaseManifest.CEDENT_ID, cedentId)
                .attribute(KnowledgeBaseManifest.KNOWLEDGE_BASE_REFERENCE_VERSION, version)
                .attribute(KnowledgeBaseManifest.KNOWLEDGE_BASE_COMPILER_VERSION, ProjectVersion.getVersion().toString());
    }

    public KnowledgeBaseArchiveBuilder attribute(String name, String value) {
        // putValue replaces any earlier value of the same name. A name that is not a valid
        // manifest attribute name makes Attributes.Name throw IllegalArgumentException.
        manifest.getMainAttributes().putValue(name, value);
        return this;
    }

    /** Leaves {@code META-INF/MANIFEST.MF} out of the archive. */
    public KnowledgeBaseArchiveBuilder withoutManifest() {
        // Only the manifest is dropped; attributes already set and all entries are kept.
        withManifest = false;
        return this;
    }

    public KnowledgeBaseArchiveBuilder masterdata(KnowledgeBaseDescriptor masterdata) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every object reachable from the descriptor must be Serializable, or writeObject throws
        // NotSerializableException, which arrives here as UncheckedIOException.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(masterdata);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The bytes are taken after try-with-resources has closed the ObjectOutputStream, which
        // flushes its buffered block data. Reading them inside the block could miss the tail.
        return entry(CompiledKnowledgeBaseConstants.MasterdataMeta.PARENT_DIR + "/"
                + CompiledKnowledgeBaseConstants.MasterdataMeta.FILE_NAME, bytes.toByteArray());
    }

    /** A DRL file under {@code knowledge/}, compiled by the runtime when the archive is deployed. */
    public KnowledgeBaseArchiveBuilder rules(String fileName, String drl) {
        // The file name is appended unchecked, so a name containing slashes creates subfolders
        // under the knowledge directory.
        return entry(CompiledKnowledgeBaseConstants.Knowledge.PARENT_DIR + "/" + fileName, drl);
    }

    public KnowledgeBaseArchiveBuilder entry(String path, String content) {
        return entry(path, content.getBytes(StandardCharsets.UTF_8));
    }

    public KnowledgeBaseArchiveBuilder entry(String path, byte[] content) {
        entries.put(path, content);
        return this;
    }

    /**
     * Returns the given path unchanged, so callers can write and use the file in one expression.
     */
    public Path writeTo(Path file) {
        try {
            // toAbsolutePath is needed for bare names: Paths.get("x.jar").getParent() is null,
            // while the absolute form has the working directory as parent.
            Files.createDirectories(file.toAbsolutePath().getParent());
            // A plain ZipOutputStream with JarEntry objects is used, and the manifest is written
            // by hand as the very first entry, where JarInputStream looks for it.
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
                if (withManifest) {
                    out.putNextEntry(new JarEntry(JarFile.MANIFEST_NAME));
                    manifest.write(out);
                    out.closeEntry();
                }
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    out.putNextEntry(new JarEntry(entry.getKey()));
                    out.write(entry.getValue());
                    out.closeEntry();
                }
            }
            return file;
        } catch (IOException e) {
            // Any failure to create the directory, open the file or write an entry surfaces
            // unchecked. A file opened before the failure may be left partly written.
            throw new UncheckedIOException(e);
        }
    }
}
