package com.weldatec.reflex.common.web.spring.boot;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletContext;

import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * Configurer for the Spring Boot Application
 */
public final class ReflexSpringApplicationBuilderConfigurer {

    //
    // CONSTANTS public final static
    //

    /**
     * Environment variable to resolve the config root directory.
     */
    public static final String CONFIG_ROOT_DIRECTORY_ENV_NAME = "REFLEX_CONFIG_ROOTDIR";

    /**
     * Environment Variable to resolve the full config directory path.
     * 
     * <br>
     * Takes precedence over {@link #CONFIG_ROOT_DIRECTORY_ENV_NAME}
     */
    public static final String CONFIG_DIRECTORY_ENV_NAME = "REFLEX_CONFIG_DIR";

    /**
     * Property name to override (or resolve) the config dir.
     */
    public static final String CONFIG_DIRECTORY_PROPERTY_NAME = "reflex.config.dir";

    public static final String LOG_ROOT_DIRECTORY_ENV_NAME = "REFLEX_LOG_ROOTDIR";

    public static final String LOG_ROOT_DIRECTORY_PROPERTY_NAME = "reflex.log.rootdir";
    public static final String LOG_FILE_PROPERTY_NAME = "reflex.log.file";

    public static final String CONFIG_DEFAULT_FILE = "config.properties";

    //
    // PUBLIC static
    //
    public static void enableReflexConfigurationManagement( //
            SpringApplicationBuilder builder, //
            ServletContext servletContext) {
        // ############ CONFIG MANAGEMENT ###############
        final String effectiveConfigDir = getEffectiveConfigDirOrThrow(servletContext);

        // if config dir gathered externally, we enable direct override of the config
        // dir.
        if (!effectiveConfigDir.isEmpty()) {
            // Exposes the resolved dir as reflex.config.dir so configuration files can reference
            // it.
            builder.properties(Map.of(CONFIG_DIRECTORY_PROPERTY_NAME, effectiveConfigDir));
        }

        // add config location to the configLocation
        builder.properties("spring.config.additional-location:" + effectiveConfigDir + File.separator + ","
                + effectiveConfigDir + File.separator + CONFIG_DEFAULT_FILE);

    }

    public static void enableReflexLogging( //
            SpringApplicationBuilder builder, //
            ServletContext servletContext) {
        // ############# LOGGING ###################
        builder.properties(Map.of(LOG_ROOT_DIRECTORY_PROPERTY_NAME, getLogRootDirectory()));

        final Optional<String> maybeContextPath = getContextPath(servletContext);
        // override logfile name
        maybeContextPath.ifPresent(cp -> builder.properties(Map.of( //
                LOG_FILE_PROPERTY_NAME, cp + ".log")));

        // update logging config location
        final String effectiveConfigDir = getEffectiveConfigDirOrThrow(servletContext);
        // Derived from the same resolution as the config location, so logback-spring.xml must sit
        // in that directory; throws if no config dir can be resolved.
        builder.properties("logging.config:" + Path.of(effectiveConfigDir, "logback-spring.xml"));

    }

    //
    // PRIVATE static
    //
    /**
     * 
     * @param servletContext the currently known servlet context
     * @return the effective config dir.
     */
    private static Optional<String> getEffectiveConfigDir(ServletContext servletContext) {
        // REFLEX_CONFIG_DIR wins outright; only when it is unset or blank is REFLEX_CONFIG_ROOTDIR
        // joined with the context path, e.g. root "/etc/reflex" and context "/app" give
        // "/etc/reflex/app".
        return resolveExternal(CONFIG_DIRECTORY_ENV_NAME) //
                .map(p -> Path.of(p).normalize().toString())
        // try to use the config root dir
                .or(() -> resolveExternal(CONFIG_ROOT_DIRECTORY_ENV_NAME)
                        // if we have root dir, we "append" the contextPath to the root.
                        .flatMap(rootDir -> getContextPath(servletContext)
                                .map(cp -> Path.of(rootDir, cp).normalize().toString())));
    }

    /**
     * Fails if effective config dir could not be found
     * 
     * @param servletContext the servlet context to use
     * @return the effective config dir
     */
    private static String getEffectiveConfigDirOrThrow(final ServletContext servletContext) {
        // Both config-dir resolvers produce a non-empty string (blank values are rejected upstream
        // and Path.of(rootDir, cp) is never blank), so callers never see an empty dir here; it
        // throws IllegalStateException if neither variable resolves.
        return getEffectiveConfigDir(servletContext)
                .orElseThrow(() -> new IllegalStateException("Could not resolve effective config dir. Expecting to have \""
                        + CONFIG_ROOT_DIRECTORY_ENV_NAME + "\" or \"" + CONFIG_DIRECTORY_ENV_NAME
                        + "\" set as environment variable or java system property."));
    }

    /**
     * Falls back to the relative path "logs", resolved against the process working directory.
     */
    private static String getLogRootDirectory() {
        // currently: if none, we use the default
        return resolveExternal(LOG_ROOT_DIRECTORY_ENV_NAME)
                .orElse("logs");
    }

    /**
     * A Java system property of the same key overrides the environment variable; a blank property
     * falls through to the environment.
     */
    private static Optional<String> resolveExternal(final String key) {
        return ofNonEmpty(System.getProperty(key))
                .or(() -> ofNonEmpty(System.getenv(key)));
    }

    private static Optional<String> ofNonEmpty(final String in) {
        if (in == null) {
            return Optional.empty();
        }
        // Whitespace-only values count as absent, so an exported but empty variable behaves as if
        // unset.
        return in.isBlank() ? Optional.empty() : Optional.of(in);
    }

    private static Optional<String> getContextPath(final ServletContext servletContext) {
        // The context path is often empty for the root context; that empty string is kept, so the
        // log file becomes ".log" and the config dir is the root dir itself.
        return Optional.ofNullable(servletContext.getContextPath());
    }

}
