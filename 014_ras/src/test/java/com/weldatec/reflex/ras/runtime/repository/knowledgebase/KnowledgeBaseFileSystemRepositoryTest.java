/*
 * Exercises the knowledge base repository end to end. It builds jar archives in a temporary
 * directory, each with a manifest, serialized master data and a DRL file, and starts a fresh
 * Spring context for each phase. It checks deploy, lookup, restart, undeploy and the refusal of
 * bad archives against both the repository and the files in the deployment directory. All contexts
 * of a test share the same directory, so a later context sees what an earlier one deployed.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.MissingManifestException;
import com.weldatec.reflex.ras.core.RasCorePropertyNames;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.KnowledgeBaseAlreadyDeployedException;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.UnsupportedKnowledgeBaseCompilerVersionException;
import com.weldatec.reflex.ras.internalapi.ProjectVersion;
import com.weldatec.reflex.ras.internalapi.QualifiedVersion;
import com.weldatec.reflex.ras.internalapi.knowledgebase.KnowledgeBaseManifest;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentCategoryDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.KieBaseManager;
import com.weldatec.reflex.ras.runtime.spring.ProductionConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Deploys archives built here through the production Spring configuration, whose deployment
 * directory is a temporary one.
 */
class KnowledgeBaseFileSystemRepositoryTest {

    /**
     * Declares every global that DroolsSessionFactory sets on a session.
     */
    private static final String DRL = String.join("\n",
            "package test.knowledge;",
            "import com.weldatec.reflex.ras.internalapi.*;",
            "import com.weldatec.reflex.ras.internalapi.assessment.*;",
            "import com.weldatec.reflex.ras.internalapi.assessment.messages.MessageFactory;",
            "import com.weldatec.reflex.ras.internalapi.expression.ExpressionHelper;",
            "import com.weldatec.reflex.ras.internalapi.lookuptables.LookupTableProvider;",
            "import com.weldatec.reflex.ras.internalapi.values.ValueFactory;",
            "global DroolsLogger LOGGER;",
            "global ScopeManager SCOPE_MANAGER;",
            "global ValueFactory VALUE_FACTORY;",
            "global FactorManager FACTOR_MANAGER;",
            "global VariableManager VARIABLE_MANAGER;",
            "global ResultFactory RESULT_FACTORY;",
            "global GlobalContext GLOBAL_SCOPE;",
            "global LookupTableProvider LOOKUP_TABLE_PROVIDER;",
            "global ExpressionHelper EXPRESSION_HELPER;",
            "global MessageFactory MESSAGE_FACTORY;",
            "global ContextFactory CONTEXT_FACTORY;",
            "global TagManager TAG_MANAGER;",
            "global InsuranceProductManager INSURANCE_PRODUCT_MANAGER;",
            "rule \"start\"",
            "when",
            "then",
            "end",
            "");

    /**
     * JUnit provides this directory, which serves as the context directory and holds the built
     * archives. The archives lie directly in it, outside the "deployed" subdirectory that
     * deployedFiles counts.
     */
    @TempDir
    Path dir;

    @Test
    void deployedArchiveIsServedKeptOverRestartAndGoneAfterUndeploy() throws IOException {
        // Using the runtime's own version as compiler version lets the archive pass the compiler
        // version check that the other test provokes.
        Path archive = archive("kb.jar", manifest(ProjectVersion.getVersion().toString()));
        KnowledgeBaseId id;

        // Closing the context at the end of this block shuts it down before the second context
        // starts over the same directory.
        try (AnnotationConfigApplicationContext context = start()) {
            KnowledgeBaseRepository repository = context.getBean(KnowledgeBaseRepository.class);
            id = repository.deploy(archive);

            // The id combines the manifest's knowledge base id, cedent id and reference version,
            // here "kb", "cedent" and 1.2.0.
            assertEquals(KnowledgeBaseId.create("kb", "cedent", new Version("1.2.0")), id);
            KnowledgeBase knowledgeBase = repository.findOrFail(id);
            // Finding the category shows the serialized master data was read, and finding rule
            // "start" in package test.knowledge shows the DRL was compiled into a KIE base.
            assertNotNull(knowledgeBase.getMasterdata().getAssessmentCategory("category"));
            assertNotNull(context.getBean(KieBaseManager.class).getKieBase(knowledgeBase).getRule("test.knowledge", "start"));
            // Exactly one file in the deployment directory shows that deploy stored the archive
            // there, which the restart below depends on.
            assertEquals(1, deployedFiles().size());
        }

        // The new context must rediscover the deployment from the directory alone, since nothing
        // else carries over from the closed first context.
        try (AnnotationConfigApplicationContext context = start()) {
            KnowledgeBaseRepository repository = context.getBean(KnowledgeBaseRepository.class);
            assertEquals(List.of(id), repository.getAll().stream().map(KnowledgeBase::getId).collect(Collectors.toList()));

            // undeploy returns true for a known id. Afterwards both the repository listing and the
            // deployment directory must be empty.
            assertTrue(repository.undeploy(id));

            assertTrue(repository.getAll().isEmpty());
            assertEquals(0, deployedFiles().size());
        }
    }

    @Test
    void refusedArchivesLeaveNothingDeployed() throws IOException {
        QualifiedVersion runtime = ProjectVersion.getVersion();
        Path valid = archive("kb.jar", manifest(runtime.toString()));
        Path withoutManifest = archive("nomanifest.jar", null);
        // Raising the major version by one turns, for example, runtime 3.4.1 into compiler version
        // "4.4.0", which deploy must refuse.
        Path otherCompiler = archive("othercompiler.jar", manifest((runtime.getMajor() + 1) + "." + runtime.getMinor() + ".0"));

        try (AnnotationConfigApplicationContext context = start()) {
            KnowledgeBaseRepository repository = context.getBean(KnowledgeBaseRepository.class);

            assertThrows(MissingManifestException.class, () -> repository.deploy(withoutManifest));
            assertThrows(UnsupportedKnowledgeBaseCompilerVersionException.class, () -> repository.deploy(otherCompiler));
            // Both refusals must leave no file behind, which this count checks before the valid
            // archive is deployed.
            assertEquals(0, deployedFiles().size());

            repository.deploy(valid);
            // Deploying the same archive again is refused and must add neither a second knowledge
            // base nor a second file.
            assertThrows(KnowledgeBaseAlreadyDeployedException.class, () -> repository.deploy(valid));
            assertEquals(1, repository.getAll().size());
            assertEquals(1, deployedFiles().size());
        }
    }

    private AnnotationConfigApplicationContext start() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives these properties precedence over every other property source, so the
        // production configuration picks up the temporary directory.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                RasCorePropertyNames.PROPERTY_CONTEXT_DIRECTORY, dir.toString(),
                RasCorePropertyNames.PROPERTY_DEPLOYMENT_DIRECTORY, "deployed")));
        // The configuration is registered before refresh, because refresh creates the beans that
        // read these properties.
        context.register(ProductionConfiguration.class);
        context.refresh();
        return context;
    }

    private List<Path> deployedFiles() throws IOException {
        Path deployed = dir.resolve("deployed");
        // Before the first deploy the deployment directory may not exist yet, which counts as no
        // deployed files.
        if (!Files.isDirectory(deployed)) {
            return List.of();
        }
        // Files.list holds the directory open, so the stream is closed by try-with-resources.
        try (Stream<Path> files = Files.list(deployed)) {
            return files.collect(Collectors.toList());
        }
    }

    private static Manifest manifest(String compilerVersion) {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue(KnowledgeBaseManifest.KNOWLEDGE_BASE_ID, "kb");
        attributes.putValue(KnowledgeBaseManifest.CEDENT_ID, "cedent");
        attributes.putValue(KnowledgeBaseManifest.KNOWLEDGE_BASE_REFERENCE_VERSION, "1.2.0");
        attributes.putValue(KnowledgeBaseManifest.KNOWLEDGE_BASE_COMPILER_VERSION, compilerVersion);
        return manifest;
    }

    /**
     * A knowledge base archive with master data and one DRL; a null manifest leaves it out.
     */
    private Path archive(String fileName, Manifest manifest) throws IOException {
        // One language and the category "category" are enough for the lookup in the first test.
        KnowledgeBaseDescriptor masterdata = new KnowledgeBaseDescriptor("kb");
        masterdata.addLanguage(new LanguageDescriptor("en"));
        masterdata.addAssessmentCategory(new AssessmentCategoryDescriptor("category",
                Map.of("en", new TranslationDescriptor("en", "Category"))));
        // The descriptor is serialized into memory first so that its bytes can be written as a jar
        // entry.
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(masterdata);
        }

        Path archive = dir.resolve(fileName);
        // A null manifest selects the constructor without one, so the archive gets no manifest
        // entry, which deploy refuses with MissingManifestException.
        try (JarOutputStream jar = manifest == null
                ? new JarOutputStream(Files.newOutputStream(archive))
                : new JarOutputStream(Files.newOutputStream(archive), manifest)) {
            // Each putNextEntry closes the previous entry, and closing the stream finishes the
            // last entry and the jar.
            jar.putNextEntry(new JarEntry("masterdata/masterdata.ser"));
            jar.write(serialized.toByteArray());
            jar.putNextEntry(new JarEntry("knowledge/rules.drl"));
            jar.write(DRL.getBytes(StandardCharsets.UTF_8));
        }
        return archive;
    }
}
