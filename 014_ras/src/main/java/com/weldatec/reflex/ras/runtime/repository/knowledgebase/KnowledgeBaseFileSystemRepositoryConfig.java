/*
 * Adds the context and deployment directory paths to the repository's id validation setting.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import java.nio.file.Path;

public interface KnowledgeBaseFileSystemRepositoryConfig extends KnowledgeBaseRepository.Configuration {

    Path getContextDirectory();

    Path getDeploymentDirectory();

}
