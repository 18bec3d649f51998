/*
 * Spring service whose package-private create builds a knowledge base from a filesystem path,
 * propagating IOException.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
public class KnowledgeBaseFileSystemLoader {
    KnowledgeBase create(Path origin) throws IOException {
        return new KnowledgeBaseImpl(origin);
    }
}
