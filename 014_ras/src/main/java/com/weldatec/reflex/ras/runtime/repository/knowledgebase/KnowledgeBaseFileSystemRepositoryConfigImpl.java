/*
 * Copies the directory settings and the id validation mode from the core properties once, at
 * construction, then builds normalized paths from those strings each time a getter is called.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import com.weldatec.reflex.ras.core.RasCoreProperties;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class KnowledgeBaseFileSystemRepositoryConfigImpl implements KnowledgeBaseFileSystemRepositoryConfig {

    private String contextDirectory;
    private String reflexConfigDir;
    private String deploymentDirectory;
    private KnowledgeBaseIdValidation knowledgeBaseIdValidation;

    public KnowledgeBaseFileSystemRepositoryConfigImpl(RasCoreProperties rasCoreProperties) {
        Objects.requireNonNull(rasCoreProperties, "RasCoreProperties must not be null");
        this.contextDirectory = rasCoreProperties.getContextDirectory();
        this.reflexConfigDir = rasCoreProperties.getReflexConfigDir();
        this.deploymentDirectory = rasCoreProperties.getDeploymentDirectory();
        this.knowledgeBaseIdValidation = rasCoreProperties.getKnowledgeBaseIdValidation();
    }

    @Override
    public Path getDeploymentDirectory() {
        // Resolved against the context directory: with context "/opt/ctx", "deploy" gives
        // "/opt/ctx/deploy" and "../deploy" normalizes to "/opt/deploy"; an absolute deployment
        // directory is returned as it is.
        return getContextDirectory().resolve(deploymentDirectory).normalize();
    }

    @Override
    public Path getContextDirectory() {
        // A null or empty context directory falls back to the reflex config directory.
        if (contextDirectory == null || contextDirectory.isEmpty()) {
            return Paths.get(reflexConfigDir).normalize();
        }
        return Paths.get(contextDirectory).normalize();
    }

    @Override
    public KnowledgeBaseIdValidation getKnowledgeBaseIdValidation() {
        return knowledgeBaseIdValidation;
    }
}
