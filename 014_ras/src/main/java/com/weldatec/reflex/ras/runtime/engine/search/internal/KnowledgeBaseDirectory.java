/*
 * Exposes one Lucene index stored in a knowledge base as a read-only Lucene directory held wholly
 * in memory. The constructor reads every resource under the index path once, wraps each in a
 * KnowledgeBaseIndexFile that splits its bytes into fixed buffers, and keys them by resource name.
 * listAll and openInput then serve only from that map, never returning to the knowledge base.
 * Every call that would write, rename, delete or sync throws UnsupportedOperationException.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.store.BaseDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.NoLockFactory;
import org.apache.lucene.store.RAMFile;
import org.apache.lucene.store.RAMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lucene folder directory representation for a particular lucene index stored in a knowledge base
 *
 */
public class KnowledgeBaseDirectory extends BaseDirectory {

    private static final Logger LOG = LoggerFactory.getLogger(KnowledgeBaseDirectory.class);

    private final KnowledgeBase knowledgeBase;

    /**
     * Filled once by the constructor and never changed afterwards; a second resource with the same
     * name replaces the first.
     */
    private final Map<String, KnowledgeBaseIndexFile> indexFiles = new HashMap<>();

    public KnowledgeBaseDirectory(KnowledgeBase knowledgeBase, String indexPath) throws IOException {
        // Reads need no locking, since every write path throws.
        super(NoLockFactory.INSTANCE);

        LOG.debug("Access Lucene index path '{}' for {}", indexPath, knowledgeBase);

        // Assigned before initIndexFiles because that method reads this field.
        this.knowledgeBase = knowledgeBase;
        initIndexFiles(indexPath);
    }

    private void initIndexFiles(String indexPath) throws IOException {
        // Any exception from getResources or readBytes escapes the constructor, so no directory
        // object is handed back partly loaded.
        for (KnowledgeBaseResource indexFileResource : knowledgeBase.getResources(indexPath)) {
            LOG.debug("Load knowledgebase index file {}", indexFileResource);
            indexFiles.put(indexFileResource.getName(), new KnowledgeBaseIndexFile(indexFileResource));
        }
    }

    @Override
    public String[] listAll() throws IOException {
        LOG.debug("listAll()");

        Set<String> fileNames = indexFiles.keySet();
        // Copies the names into a new array whose order follows the HashMap and is not sorted.
        String[] fileNameArr = fileNames.toArray(new String[fileNames.size()]);
        LOG.debug("Index files found: {}", (Object) fileNameArr);

        return fileNameArr;
    }

    @Override
    public void deleteFile(String name) throws IOException {
        LOG.debug("deleteFile(\"{}\")", name);
        throw new UnsupportedOperationException();
    }

    @Override
    public long fileLength(String name) throws IOException {
        LOG.debug("fileLength(\"{}\")", name);
        // Returns 0 for every name without looking it up in indexFiles.
        return 0;
    }

    @Override
    public IndexOutput createOutput(String name, IOContext context) throws IOException {
        LOG.debug("createOutput(\"{}\", {})", name, context);
        throw new UnsupportedOperationException();
    }

    @Override
    public IndexOutput createTempOutput(String prefix, String suffix, IOContext context) throws IOException {
        LOG.debug("createTempOutput('{}', '{}', {})", prefix, suffix, context);
        throw new UnsupportedOperationException();
    }

    @Override
    public void rename(String source, String dest) throws IOException {
        LOG.debug("rename('{}', '{}')", source, dest);
        throw new UnsupportedOperationException();
    }

    @Override
    public void sync(Collection<String> names) throws IOException {
        LOG.debug("sync({})", names);
        throw new UnsupportedOperationException();
    }

    @Override
    public void syncMetaData() throws IOException {
        LOG.debug("syncMetaData()");
        throw new UnsupportedOperationException();
    }

    @Override
    public IndexInput openInput(String name, IOContext context) throws IOException {
        LOG.debug("openInput(\"{}\", {})", name, context);

        // A name not loaded at construction gives null here, and that null is passed straight to
        // RAMInputStream.
        KnowledgeBaseIndexFile file = indexFiles.get(name);
        // Each call wraps the same in-memory file in a new stream, so several readers keep
        // separate positions over the same buffers.
        return new RAMInputStream(name, file);
    }

    @Override
    public void close() throws IOException {
        // Releases nothing: the loaded bytes stay in indexFiles for as long as this directory is
        // referenced.
        LOG.debug("close()");
    }

    private class KnowledgeBaseIndexFile extends RAMFile {

        /**
         * Matches the fixed buffer size that Lucene's RAMInputStream uses to turn a byte position
         * into a buffer index and offset, so every chunk except the last must be exactly this
         * long.
         */
        private static final int BUFFER_SIZE = 1024;

        public KnowledgeBaseIndexFile(KnowledgeBaseResource indexFileResource) throws IOException {
            readInRAMAndInitBuffers(indexFileResource);
        }

        private void readInRAMAndInitBuffers(KnowledgeBaseResource indexFileResource) throws IOException {
            byte[] indexFileResourceBytes = indexFileResource.readBytes();

            int length = indexFileResourceBytes.length;
            // For 2500 bytes the chunks are 0 to 1024, 1024 to 2048 and 2048 to 2500, three
            // buffers with 452 bytes in the last; an empty resource gets no buffers.
            for (int start = 0; start < length; start += BUFFER_SIZE) {
                int end = Math.min(length, start + BUFFER_SIZE);
                buffers.add(Arrays.copyOfRange(indexFileResourceBytes, start, end));
            }

            // The length tells the stream where the last, shorter chunk ends.
            setLength(indexFileResourceBytes.length);
            LOG.debug("Knowledge Base Index File '{}' contains {} buffers with a length of {} bytes", indexFileResource, buffers.size(), length);
        }
    }
}
