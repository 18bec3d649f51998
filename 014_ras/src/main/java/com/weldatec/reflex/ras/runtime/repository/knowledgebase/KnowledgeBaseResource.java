package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Knowledge base resources are accessed via this interface.
 */
public interface KnowledgeBaseResource {

    /**
     * Returns the path of this resource.
     *
     * @return Path.
     */
    String getPath();

    /**
     * Returns the file name of this resource.
     *
     * @return Name.
     */
    String getName();

    /**
     * Returns true if this resource is a directory, false otherwise.
     *
     * @return True if this is a directory, false otherwise.
     */
    boolean isDirectory();

    /**
     * Returns an input stream for reading the knowledge base resource.
     *
     * @return Input stream for the resource.
     *
     * @throws IOException If an I/O error occurs or if this is a directory.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Returns a reader for reading the content of the resource.
     *
     * @param charset The desired charset to decode the content.
     *
     * @return Reader.
     *
     * @throws IOException If an I/O error occurs or if this is a directory.
     */
    BufferedReader getReader(Charset charset) throws IOException;

    /**
     * Reads the content of the file resource as string.
     *
     * @param charset The desired charset to decode the content.
     *
     * @return Content string.
     *
     * @throws IOException If an I/O error occurs or if this is a directory.
     */
    String readContent(Charset charset) throws IOException;

    /**
     * Reads the bytes of the file resource.
     *
     * @return Loaded bytes.
     *
     * @throws IOException If an I/O error occurs or if this is a directory.
     */
    byte[] readBytes() throws IOException;
}
