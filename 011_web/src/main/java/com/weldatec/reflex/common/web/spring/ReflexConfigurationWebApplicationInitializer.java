/*
 * Prepares a web application context before refresh by locating the component's configuration
 * folder and adding its settings to the Spring environment. initialize finds the root directory
 * and resolves a subfolder named after the context path. It then appends property sources in a
 * fixed order: the two derived REFLEX_CONFIG keys, every .properties file in that folder, then
 * each META-INF/application.properties and META-INF/versions.properties on the classpath. Because
 * all are added last, a key already defined by an earlier source wins. Finally it makes a
 * WebConfiguration for that folder injectable wherever a Configuration is autowired.
 */
package com.weldatec.reflex.common.web.spring;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.io.PatternFilenameFilter;
import com.weldatec.reflex.common.configuration.Configuration;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.util.ResourceUtils;
import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * Exposes a {@link Configuration} within the {@link ConfigurableWebApplicationContext}.
 */
@Deprecated
public class ReflexConfigurationWebApplicationInitializer implements
		ApplicationContextInitializer<ConfigurableWebApplicationContext> {

	/**
	 * Postprocessor to register the {@link WebConfiguration} as resolvable dependency for {@link Configuration} in
	 * the spring bean factory.
	 */
	static final class LegacyConfigurationProviderPostProcessor implements BeanFactoryPostProcessor {
		private final WebConfiguration webConfiguration;

		LegacyConfigurationProviderPostProcessor(WebConfiguration webConfiguration) {
			this.webConfiguration = webConfiguration;
		}

		@Override
		public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
			// Registers the instance only for autowiring by type, without making it a named bean.
			beanFactory.registerResolvableDependency(Configuration.class, webConfiguration);
		}
	}

	@Override
	public void initialize(ConfigurableWebApplicationContext webApplicationContext) {
		// The Spring environment is asked first and the system property is only the fallback
		// default; if neither has a value, startup stops with an unchecked exception.
		String rootDir = webApplicationContext.getEnvironment().getProperty(
				Constants.CONFIG_ROOT_DIRECTORY_PROPERTY_NAME,
				System.getProperty(Constants.CONFIG_ROOT_DIRECTORY_PROPERTY_NAME));
		if (rootDir == null) {
			throw new EnvironmentNotConfiguredException(String.format(
					"No environment variable or system property with name '%s' pointing to a valid directory was defined.",
					Constants.CONFIG_ROOT_DIRECTORY_PROPERTY_NAME));
		}

		Path configRootDirFile = Paths.get(rootDir);

		// Rejects both a missing path and a path that is a plain file.
		if (!configRootDirFile.toFile().exists() || !configRootDirFile.toFile().isDirectory()) {
			throw new ConfigurationRootDirectoryDoesNotExistException("Configuration root directory does not exist: "
					+ configRootDirFile);
		}

		String componentName = Constants.getComponentName(webApplicationContext.getServletContext());
		// Example: root "/etc/reflex" and context path "/orders" give "/etc/reflex/orders", while
		// the root context resolves to the root itself.
		Path configDirectoryFile = configRootDirFile.resolve(componentName);

		if (!configDirectoryFile.toFile().exists() || !configDirectoryFile.toFile().isDirectory()) {
			throw new ComponentConfigurationDirectoryDoesNotExistException("Configuration directory does not exist: "
					+ configDirectoryFile);
		}

		String configDirectoryPrefix = configDirectoryFile.toAbsolutePath().toString();

		// For the example folder these become REFLEX_CONFIG_DIR "/etc/reflex/orders" and
		// REFLEX_CONFIG "file:/etc/reflex/orders".
		Map<String, Object> reflexEnvironmentPropertiesEntries = new HashMap<>();
		reflexEnvironmentPropertiesEntries.put(Constants.CONFIG_DIRECTORY_PROPERTY_NAME, configDirectoryPrefix);
		reflexEnvironmentPropertiesEntries.put(Constants.CONFIG_RESOURCE_PROPERTY_NAME, ResourceUtils.FILE_URL_PREFIX
				+ configDirectoryPrefix);

		MapPropertySource reflexEnvironmentProperties = new MapPropertySource("reflexEnvironmentProperties",
				reflexEnvironmentPropertiesEntries);
		webApplicationContext.getEnvironment().getPropertySources().addLast(reflexEnvironmentProperties);

		// File.listFiles gives no defined order, so when two files in the folder define the same
		// key, which one wins can vary.
		for (File file : listPropertyFiles(configDirectoryFile)) {
			try {
				webApplicationContext.getEnvironment().getPropertySources()
						.addLast(new ResourcePropertySource(new FileSystemResource(file)));
			} catch (IOException e) {
				throw new IllegalStateException("Failed to load Configuration: " + e.getMessage(), e.getCause());
			}
		}

		// Prefers the thread's context class loader and falls back to this class's loader when
		// that is null.
		ClassLoader classLoader = MoreObjects.firstNonNull(Thread.currentThread()
				.getContextClassLoader(), ReflexConfigurationWebApplicationInitializer.class.getClassLoader());

		try {
			// getResources returns one URL per classpath entry holding the file, so several jars
			// can each add a source, in class loader order.
			Enumeration<URL> applicationResources = classLoader.getResources("META-INF/application.properties");

			while (applicationResources.hasMoreElements()) {
				webApplicationContext.getEnvironment()
						.getPropertySources()
						.addLast(new ResourcePropertySource(new UrlResource(applicationResources.nextElement())));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to load classpath:/META-INF/application.properties: "
					+ e.getMessage(), e.getCause());
		}

		try {
			// These are added after application.properties, so keys defined there take precedence
			// over the same keys here.
			Enumeration<URL> applicationResources = classLoader.getResources("META-INF/versions.properties");

			while (applicationResources.hasMoreElements()) {
				webApplicationContext.getEnvironment()
						.getPropertySources()
						.addLast(new ResourcePropertySource(new UrlResource(applicationResources.nextElement())));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to load classpath:/META-INF/versions.properties: "
					+ e.getMessage(), e.getCause());
		}

		// Receives the folders already checked above, so its lookups rely on both existing.
		WebConfiguration webConfiguration = new WebConfiguration(configRootDirFile.toFile(),
				configDirectoryFile.toFile(), componentName);

		// Registered here but applied when the context is refreshed, before beans are
		// instantiated.
		webApplicationContext.addBeanFactoryPostProcessor(new LegacyConfigurationProviderPostProcessor(webConfiguration));
	}

	private static Collection<File> listPropertyFiles(Path parentDirectory) {
		// A null directory yields an empty list; the only caller passes a folder that was already
		// checked to exist.
		if (parentDirectory == null) {
			return Collections.emptyList();
		}

		// PatternFilenameFilter must match the whole name, so "app.properties" is taken but
		// "app.properties.bak" is not.
		return Lists.newArrayList(parentDirectory.toFile().listFiles(new PatternFilenameFilter(".*\\.properties")));
	}
}
