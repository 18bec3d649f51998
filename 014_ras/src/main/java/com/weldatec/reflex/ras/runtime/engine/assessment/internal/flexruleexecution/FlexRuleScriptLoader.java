/*
 * Builds the JavaScript source for a knowledge base's flex rules by joining the text of its .flex
 * resources and appending library scripts read from the classpath. readFlexRulesFromKnowledgeBase
 * fetches the resources under "flexrules", and loadFlexRules joins the rule text.
 * decorateFlexRuleWithLibraryJsCode appends the libraries, and the script is wrapped together with
 * the knowledge base and core properties in a FlexRuleCollection. Resource and library read
 * failures surface as FlexRuleExecutionException.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseIOException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Objects;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlexRuleScriptLoader {
	private static final Logger LOG = LoggerFactory.getLogger(FlexRuleScriptLoader.class);

	/**
	 * These are appended after the rule code in this order, each read whole from the classpath.
	 */
	private static final String[] BASE_LIBRARIES = new String[] { "FlexRuleDomainLibrary.js",
			"JSHelperLibrary.js" };

	private final RasCoreProperties properties;

	@Autowired
	public FlexRuleScriptLoader(RasCoreProperties properties) {
		this.properties = Objects.requireNonNull(properties);
	}

	/**
	 * Reads the FlexRules from a KnowledgeBase and parses them.
	 *
	 * @param knowledgeBase the knowledgeBase to read from
	 * @return the collection of flex rules, or null if the KnowledgeBase has no flex rules
	 * @throws FlexRuleExecutionException if a FlexRule could not be read from
	 *     the KnowledgeBase
	 */
	public FlexRuleCollection readFlexRulesFromKnowledgeBase(KnowledgeBase knowledgeBase)
			throws FlexRuleExecutionException {
		if (knowledgeBase == null) {
			throw new IllegalArgumentException("Can not read FlexRules from KnowledgeBase: "
					+ "No KnowledgeBase for given KnowledgeBaseId could be found");
		}

		try {
			Collection<KnowledgeBaseResource> flexRuleResources = knowledgeBase
					.getResources("flexrules");
			// With no flex rule resources at all, the caller gets null instead of a collection.
			// Resources that exist but where none ends in .flex still produce a collection holding
			// only the library code.
			if (flexRuleResources.isEmpty()) {
				return null;
			}

			return loadFlexRules(flexRuleResources, knowledgeBase);
		} catch (KnowledgeBaseIOException e) {
			throw new FlexRuleExecutionException("FlexRules could not be read from KnowledgeBase: "
					+ knowledgeBase.getId(), e);
		}
	}

	private FlexRuleCollection loadFlexRules(Collection<KnowledgeBaseResource> flexRuleResources,
			KnowledgeBase kb) throws FlexRuleExecutionException {

		StringBuilder scriptBuilder = new StringBuilder();

		for (KnowledgeBaseResource flexRuleResource : flexRuleResources) {
			// Resources not ending in .flex are skipped. Each rule file is read as UTF-8 and
			// followed by a newline, so the last line of one file does not run into the first line
			// of the next.
			if (flexRuleResource.getName().endsWith(".flex")) {
				try {
					scriptBuilder.append(flexRuleResource.readContent(StandardCharsets.UTF_8)).append("\n");
				} catch (IOException e) {
					LOG.error("IOException while reading FlexRule from KnowledgeBase: {}",
							flexRuleResource);
					throw new FlexRuleExecutionException(e);
				}
			}
		}

		try {
			String script = decorateFlexRuleWithLibraryJsCode(scriptBuilder.toString());

			LOG.trace("FlexRule JavaScript for {}", kb);
			LOG.trace(script);

			return new FlexRuleCollection(script, kb, properties);
		} catch (FileNotFoundException e) {
			LOG.error("FileNotFoundException when reading library files for flex rule execution", e);
			throw new FlexRuleExecutionException(e);
		} catch (IOException e) {
			LOG.error("Unexpected IO exception", e);
			throw new FlexRuleExecutionException(e);
		}
	}

	public String decorateFlexRuleWithLibraryJsCode(InputStream stream) throws IOException {
		return decorateFlexRuleWithLibraryJsCode(readFile(stream));
	}

	public String decorateFlexRuleWithLibraryJsCode(String scriptFileContents) throws IOException {
		StringBuilder scriptBuilder = new StringBuilder();

		scriptBuilder.append(scriptFileContents);

		// Library text is appended with no separator, giving one script in the order rule code,
		// FlexRuleDomainLibrary.js, JSHelperLibrary.js.
		for (String libraryLocation : BASE_LIBRARIES) {
			try (InputStream libraryStream = getClass().getClassLoader().getResourceAsStream(libraryLocation)) {
				if (libraryStream == null) {
					throw new FileNotFoundException("FlexRule library could not be found: " + libraryLocation);
				}
				scriptBuilder.append(readFile(libraryStream));
			}
		}

		return scriptBuilder.toString();
	}

	private static String readFile(InputStream stream) {
		try (Scanner scanner = new Scanner(stream)) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. An empty stream has no token and yields an empty string. The
			// Scanner decodes with the platform default charset, not the UTF-8 used for the rule
			// files.
			scanner.useDelimiter("\\A");
			String result = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return result;
		}
	}

}
