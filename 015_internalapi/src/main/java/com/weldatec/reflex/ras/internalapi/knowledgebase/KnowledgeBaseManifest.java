package com.weldatec.reflex.ras.internalapi.knowledgebase;

import com.google.common.base.Splitter;
import com.weldatec.reflex.ras.internalapi.QualifiedVersion;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Some helper methods for the MANIFEST of a knowledge base.
 */
public final class KnowledgeBaseManifest {

    public static final String KNOWLEDGE_BASE_ID = "KnowledgeBase-ID";
    public static final String KNOWLEDGE_BASE_NAME = "KnowledgeBase-Name";
    public static final String KNOWLEDGE_BASE_VERSION = "KnowledgeBase-Version";
    public static final String KNOWLEDGE_BASE_REFERENCE_VERSION = "KnowledgeBase-ReferenceVersion";
    public static final String KNOWLEDGE_BASE_INFO_TEXT = "KnowledgeBase-InfoText";
    public static final String BUILD_TYPE = "Build-Type";

    public static final String CEDENT_NAME = "Cedent-Name";
    public static final String CEDENT_ID = "Cedent-ID";
    public static final String OWNER = "Owner";
    public static final String CREATOR = "Creator";
    public static final String CREATION_DATE = "Creation-Date";
    public static final String KNOWLEDGE_DSL_VERSION = "Knowledge-AboutDsl-Version";

    public static final String KNOWLEDGE_BASE_DECLARATIVE_STATEMENTS = "KnowledgeBase-DeclarativeStatements-Enabled-Languages";
    public static final String KNOWLEDGE_BASE_COMPILER_VERSION = "KnowledgeBase-Compiler-Version";

    public static final String ENCRYPTION = "Encryption";
    public static final String ENCRYPTED_CONTENT = "Encrypted-Content";

    /**
     * A RegEx-like matcher for the {@link #ENCRYPTED_CONTENT} glob expressions.
     */
    public static final class GlobPathMatcher {
        private static final String SEPARATOR = "/";
        /**
         * Filled once by the constructor, in the order the globs were given; matching stops at the
         * first pattern that fits.
         */
        private final List<Pattern> patterns = new ArrayList<>();

        /**
         * @param globPatterns glob expressions, must start with a "/", e.g. "/targetproduct.json" or "/lookuptables/*.ser.
         */
        public GlobPathMatcher(Collection<String> globPatterns) {
            for (String globPattern : globPatterns) {
                patterns.add(translateGlobPattern(globPattern));
            }
        }

        /**
         * Matches the given path against the globs.
         *
         * @param path path to validate, must not be null, will be converted if there is no starting {@link #SEPARATOR}
         * @return whether the path matched at least one glob
         */
        public boolean matches(final String path) {
            // A leading "/" is added so relative paths line up with globs, which must all begin
            // with "/".
            String pathToValidate = path.startsWith(SEPARATOR) ? path : SEPARATOR + path;

            // removing trailing "/"
            if(pathToValidate.length() > 1 && pathToValidate.endsWith(SEPARATOR)) {
                pathToValidate = pathToValidate.substring(0, pathToValidate.length() - 1);
            }

            for (Pattern pattern : patterns) {
                if (pattern.matcher(pathToValidate).matches()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Translates a path glob expression into a regex pattern.
         *
         * @param globPattern glob expression to be translated, must start with {@link #SEPARATOR}, e.g. "/targetproduct.json" or "/lookuptables/*.ser
         * @return a Java regex Pattern with almost exact the same matching behavior like the glob expression
         */
        private static final Pattern translateGlobPattern(String globPattern) {
            if (!globPattern.startsWith(SEPARATOR)) {
                throw new IllegalArgumentException("Glob pattern does not start with '" + SEPARATOR + "': " + globPattern);
            }
            // Dots and stars are first swapped for placeholders so that later replacements cannot
            // rewrite characters a previous step inserted, such as the "*" in ".*".
            final String tempDot = "%DOT%";
            final String anyAndBelow = "%ANY_AND_BELOW%";
            final String tempAny = "%ANY%";
            String regex = globPattern
                    .replace(".", tempDot)
                    .replace("**", anyAndBelow)
                    .replace("*", tempAny)
                    .replace(tempDot, "\\.")
                    .replace(anyAndBelow, ".*")
                    .replace(tempAny, "[^/]*")
            ;
            // Regex characters other than "." are not escaped, so a glob holding "+", "(" or "["
            // carries that character's regex meaning.
            return Pattern.compile(regex);
        }
    }

    private final Manifest jarManifest;

    /**
     * The caches are filled lazily on first use without synchronisation, and transient so they are
     * rebuilt instead of serialised.
     */
    private transient GlobPathMatcher cachedEncryptedContentMatcher;
    private transient List<String> cachedEncryptedContent;

    /**
     * @param jarManifest JAR mainfest from which the attributes will be read
     */
    public KnowledgeBaseManifest(final Manifest jarManifest) {
        this.jarManifest = jarManifest;
    }

    public Manifest getJarManifest() {
        return jarManifest;
    }

    /**
     * Returns a fresh copy of the main attributes only; changes to the map do not reach the
     * manifest.
     */
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<>();
        for(Map.Entry<Object,Object> attributeEntry : jarManifest.getMainAttributes().entrySet()) {
            attributes.put(attributeEntry.getKey().toString(), attributeEntry.getValue().toString());
        }
        return attributes;
    }

    public String getAttribute(String attributeName) {
        return jarManifest.getMainAttributes().getValue(attributeName);
    }

    public String getAttribute(String attributeName, String defaultValue) {
        String attributeValue = getAttribute(attributeName);
        return attributeValue == null ? defaultValue : attributeValue;
    }

    public String getEncryption() {
        return getAttribute(ENCRYPTION);
    }

    /**
     * Encryption counts as on whenever the attribute is present, whatever its value.
     */
    public boolean isEncrypted() {
        return getEncryption() != null;
    }

    /**
     * The glob list is parsed once and cached, so a later change to the manifest attributes is not
     * picked up.
     */
    public List<String> getEncryptedContent() {
        if (!hasEncryptedContent()) {
            return Collections.emptyList();
        }

        if (cachedEncryptedContent == null) {
            List<String> encryptedContent = new ArrayList<>();
            for (String encryptedContentPattern : Splitter.on(",").trimResults().omitEmptyStrings()
                    .split(getAttribute(ENCRYPTED_CONTENT))) {
                encryptedContent.add(encryptedContentPattern);
            }
            cachedEncryptedContent = encryptedContent;
        }

        return Collections.unmodifiableList(cachedEncryptedContent);
    }

    public boolean hasEncryptedContent() {
        String encryptedContentValue = getAttribute(ENCRYPTED_CONTENT);
        return encryptedContentValue != null && !encryptedContentValue.trim().isEmpty();
    }

    public boolean isEncryptedContent(String contentPath) {
        // A path counts as encrypted only when both the Encryption and Encrypted-Content
        // attributes are set; either alone matches nothing.
        if (isEncrypted() && hasEncryptedContent()) {
            return getEncryptedContentMatcher().matches(contentPath);
        }
        return false;
    }

    /**
     * Path.toString uses the platform separator, so on systems whose separator is not "/" the
     * result will not line up with the "/"-based globs.
     */
    public boolean isEncryptedContent(Path contentPath) {
        return isEncryptedContent(contentPath.toString());
    }

    /**
     * Returns null when no encrypted content is declared, so callers must first pass the same
     * check as isEncryptedContent.
     */
    private GlobPathMatcher getEncryptedContentMatcher() {
        if (isEncrypted() && hasEncryptedContent()) {
            if (cachedEncryptedContentMatcher == null) {
                cachedEncryptedContentMatcher = new GlobPathMatcher(getEncryptedContent());
            }
            return cachedEncryptedContentMatcher;
        }
        return null;
    }

    /**
     * @return whether the manifest contains the version of the compiler used to build this knowledge base
     */
    public boolean hasKnowledgeBaseCompilerVersion() {
        return StringUtils.isNotBlank(getAttribute(KNOWLEDGE_BASE_COMPILER_VERSION));
    }

    /**
     * @return the version of the compiler used to build this knowledge base (contained in the manifest)
     */
    public QualifiedVersion getKnowledgeBaseCompilerVersion() {
        return new QualifiedVersion(getAttribute(KNOWLEDGE_BASE_COMPILER_VERSION));
    }
}
