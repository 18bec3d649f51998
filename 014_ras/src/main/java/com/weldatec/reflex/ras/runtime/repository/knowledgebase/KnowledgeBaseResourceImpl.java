/*
 * Wraps a path inside a knowledge base file system as a resource, turning its path and file name
 * into forward-slash strings once at construction. Content is read on demand: every read starts
 * from getInputStream. When an encryption name is set and the path is not a directory, that stream
 * decrypts through a CipherInputStream. readContent and readBytes close the stream themselves,
 * while getReader leaves it open for the caller.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import com.google.common.io.ByteStreams;
import com.weldatec.reflex.ras.common.crypto.CipherInputStream;
import com.weldatec.reflex.ras.common.crypto.Ciphers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Default implementation for {@link KnowledgeBaseResource}.
 */
public final class KnowledgeBaseResourceImpl implements KnowledgeBaseResource {

    private final Path path;
    private final String pathString;
    private final String name;
    /**
     * Null means the content is plain; otherwise it names the cipher passed to Ciphers.cipher when
     * the content is read.
     */
    private final String encryption;

    /**
     * Constructs the wrapper by the given path.
     *
     * @param path The resource path.
     */
    public KnowledgeBaseResourceImpl(Path path) {
        this(path, null);
    }

    /**
     * Constructs the wrapper by the given path.
     *
     * @param path The resource path.
     * @param encryption The name of the encryption used by the resource, may be {@code null}.
     */
    public KnowledgeBaseResourceImpl(Path path, String encryption) {
        // Normalizing removes "." and ".." segments, so getPath() and toString() report one
        // canonical form for the same entry.
        this.path = path.normalize();
        this.pathString = toNormalizedPathString(this.path);
        this.name = toNormalizedPathString(this.path.getFileName());
        this.encryption = encryption;
    }

    @Override
    public String getPath() {
        return pathString;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDirectory() {
        return Files.isDirectory(path);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (isEncrypted()) {
            try {
                // Each call opens a fresh file stream and a new decrypting cipher, so separate
                // reads do not share cipher state.
                return new CipherInputStream(Files.newInputStream(path), Ciphers.cipher(encryption).decrypt());
            } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
                // Cipher setup failures are turned into IOException so that callers handle a
                // single exception type.
                throw new IOException("Input stream for knowledge base resource could not be created: " + path, e);
            }
        }
        return Files.newInputStream(path);
    }

    @Override
    public BufferedReader getReader(Charset charset) throws IOException {
        // The caller owns the returned reader and must close it, which also closes the possibly
        // decrypting stream underneath.
        return new BufferedReader(new InputStreamReader(getInputStream(), charset));
    }

    @Override
    public String readContent(Charset charset) throws IOException {
        try (InputStream in = getInputStream()) {
            return new String(ByteStreams.toByteArray(in), charset);
        }
    }

    @Override
    public byte[] readBytes() throws IOException {
        try (InputStream in = getInputStream()) {
           return ByteStreams.toByteArray(in);
        }
    }

    @Override
    public String toString() {
        return pathString;
    }

    private boolean isEncrypted() {
        // Directories never count as encrypted, so getInputStream on one goes straight to
        // Files.newInputStream even when an encryption name is set.
        return !isDirectory() && encryption != null;
    }

    private static String toNormalizedPathString(Path path) {
        // Backslashes become slashes and one trailing slash is dropped, so "rules\\" becomes
        // "rules" and "a/b/" becomes "a/b", while a lone "/" is kept because its length is 1.
        String pathString = path.toString().replace('\\', '/');
        if (pathString.endsWith("/") && pathString.length() > 1) {
            pathString = pathString.substring(0, pathString.length() - 1);
        }
        return pathString;
    }
}
