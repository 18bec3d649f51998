/*
 * Describes one knowledge base through its versioned id, an optional origin path and a map of
 * header attributes that most getters read. Mandatory getters throw when a header is missing or
 * empty, while optional getters return an empty Optional in both cases. toString uses reflection
 * to list every parameterless get method with its value, so any new getter shows up in it.
 */
package com.weldatec.reflex.ras.api.knowledgebase;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public class KnowledgeBaseMetadata {

  private final KnowledgeBaseId id;
  private final Map<String, String> headers;
  private final Path origin;

  public KnowledgeBaseMetadata(final KnowledgeBaseId id, final Map<String, String> headers) {
    this(id, null, headers);
  }

  public KnowledgeBaseMetadata(final KnowledgeBaseId id, final Path origin, final Map<String, String> headers) {
    this.id = Preconditions.checkNotNull(id, "Knowledge base id must not be null");
    // The id must carry a version; an id from KnowledgeBaseId.create(id, cedentId) fails here with
    // IllegalArgumentException.
    Preconditions.checkArgument(id.getVersion().isPresent(), "Knowledge base version must provided");
    // The map is kept by reference, and a null map makes every header getter throw
    // NullPointerException.
    this.headers = headers;
    this.origin = origin;
  }

  public Path getOrigin() {
    return this.origin;
  }

  public String getKnowledgeBaseId() {
    return this.id.getId();
  }

  public Optional<String> getKnowledgeBaseName() {
    return getOptionalHeader("KnowledgeBase-Name");
  }

  public String getCedentId() {
    return this.id.getCedentId();
  }

  public Optional<String> getCedentName() {
    return getOptionalHeader("Cedent-Name");
  }

  /**
   * Reads the version header, which is separate from the version inside the id and is not checked
   * against it.
   */
  public String getVersion() {
    return getMandatoryHeader("KnowledgeBase-Version");
  }

  public String getReferenceVersion() {
    return getMandatoryHeader("KnowledgeBase-ReferenceVersion");
  }

  public String getBuildType() {
    return getMandatoryHeader("Build-Type");
  }

  public String getCreationDate() {
    return getMandatoryHeader("Creation-Date");
  }

  public Optional<String> getCreator() {
    return getOptionalHeader("Creator");
  }

  public Optional<String> getInfoText() {
    return getOptionalHeader("KnowledgeBase-InfoText");
  }

  private String getMandatoryHeader(final String key) {
    // A missing key fails with IllegalArgumentException, but a present key with a null or empty
    // value fails with IllegalStateException.
    Preconditions.checkArgument(this.headers.containsKey(key), "A header attribute for key %s must be present", key);
    final String value = this.headers.get(key);
    Preconditions.checkState(!Strings.isNullOrEmpty(value), "The header attribute must have a value for key %s", key);
    return value;
  }

  private Optional<String> getOptionalHeader(final String key) {
    // emptyToNull makes an empty value absent, just like a missing key; a Creator header of ""
    // gives Optional.empty().
    return Optional.ofNullable(Strings.emptyToNull(this.headers.get(key)));
  }

  /**
   * Lists every parameterless getter of this class as a name=value line.
   */
  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder();

    // getDeclaredMethods returns methods in no fixed order, so line order can vary; the private
    // header helpers take a parameter and are skipped.
    final Method[] methods = KnowledgeBaseMetadata.class.getDeclaredMethods();
    for (final Method method : methods) {
      if (method.getParameterTypes().length == 0 && method.getName().startsWith("get")) {
        b.append(getAttributeName(method) + "=" + getAttributeValue(method) + "\n");
      }
    }
    return b.toString();
  }

  private String getAttributeName(final Method method) {
    // Drops the "get" prefix and lowercases the next character, so getCedentName becomes
    // cedentName.
    return method.getName().substring(3, 4).toLowerCase() + method.getName().substring(4);
  }

  private String getAttributeValue(final Method method) {
    try {
      // An exception inside the getter, such as a missing mandatory header, comes wrapped in
      // InvocationTargetException and is rethrown below, so toString fails unless all four
      // mandatory headers hold values.
      final Object result = method.invoke(this);
      if (result instanceof String) {
        return (String) result;
      } else if (result instanceof Optional) {
        // An empty Optional prints as a dash.
        return ((Optional<String>) result).orElse("-");
      } else {
        // getId and getOrigin return other types and land here, so their lines read id=null and
        // origin=null.
        return null;
      }
    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      throw new RuntimeException("Could not build String representation", e);
    }
  }

  public KnowledgeBaseId getId() {
    return this.id;
  }

}
