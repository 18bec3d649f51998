/*
 * Reads META-INF/MANIFEST.MF from an archive by opening the archive as a file system, and turns
 * the two expected failures into domain exceptions.
 */
package com.weldatec.reflex.ras.runtime.util;

import com.weldatec.reflex.ras.core.InvalidArchiveException;
import com.weldatec.reflex.ras.core.MissingManifestException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.StandardOpenOption;
import java.util.jar.Manifest;

public final class JarUtils {

    private JarUtils() {
        // This only fires when assertions are enabled; otherwise the private constructor does
        // nothing.
        assert false : "The class " + getClass().getCanonicalName() + " should never be instantiated";
    }

    public static Manifest loadManifest(final Path source) throws IOException {
        // Try-with-resources closes the stream and then the archive file system after the manifest
        // is parsed. The context class loader is passed so that installed file system providers
        // can be found.
        try (FileSystem fs = FileSystems.newFileSystem(
                    source, Thread.currentThread().getContextClassLoader());
             InputStream is = Files.newInputStream(fs.getPath("META-INF", "MANIFEST.MF"), StandardOpenOption.READ)) {
            return new Manifest(is);
        } catch (ProviderNotFoundException e) {
            final String message = String.format("File at '%s' is not a valid archive.", source.toAbsolutePath().toString());
            throw new InvalidArchiveException(message, e);
        } catch (NoSuchFileException e) {
            final String message = String.format("No manifest found in '%s'.", source.toAbsolutePath().toString());
            throw new MissingManifestException(message);
        }
    }

}
