/*
 * Immutable key of a knowledge base, made of an id, a cedent id and an optional version, built
 * only through the create factories. Equality and hashing use all three fields, and ordering sorts
 * by cedent id, then id, then version.
 */
package com.weldatec.reflex.ras.api.knowledgebase;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.Version;

import java.io.Serializable;

/**
 * The Identifier of a version of an knowledge base.
 */
public class KnowledgeBaseId implements Comparable<KnowledgeBaseId>, Serializable {

  private final String id;
  private final String cedentId;
  private final Version version;

  private KnowledgeBaseId(final String id, final String cedentId , final Version version) {
    // Both id and cedentId are required and a null throws NullPointerException with the given
    // message; version alone may be null.
    this.id = Preconditions.checkNotNull(id, "The parameter 'id' must not be null.");
    this.cedentId = Preconditions.checkNotNull(cedentId, "The parameter 'cedentId' must not be null.");
    this.version = version;
  }

  public String getId() {
    return this.id;
  }

  public String getCedentId() {
    return this.cedentId;
  }

  /**
   * Wraps the nullable version in Guava's Optional, absent when the id was created without one.
   */
  public Optional<Version> getVersion() {
    return Optional.fromNullable(this.version);
  }

  public boolean hasVersion() {
    return this.version != null;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.id, this.cedentId, this.version);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {return true;}
    if (obj == null) {return false;}
    if (getClass() != obj.getClass()) {return false;}
    final KnowledgeBaseId other = (KnowledgeBaseId) obj;
    return Objects.equal(this.id, other.id)
        && Objects.equal(this.version, other.version)
        && Objects.equal(this.cedentId, other.cedentId);
  }

  @Override
  public String toString() {
    // A missing version prints as an empty string, so the version entry still appears in the
    // output.
    return MoreObjects.toStringHelper(this)
        .add("id", this.id)
        .add("cedentId", this.cedentId)
        .add("version", this.version != null ? this.version.toString() : "")
        .omitNullValues()
        .toString();
  }

  @Override
  public int compareTo(final KnowledgeBaseId other) {
    if (this == other) {
      return 0;
    }
    // Cedent id is the first key, so (cedent "A", id "z") sorts before (cedent "B", id "a")
    // whatever the ids are.
    final ComparisonChain chain = ComparisonChain.start()
        .compare(this.cedentId, other.cedentId)
        .compare(this.id, other.id);
    // When neither side has a version the order rests on cedent id and id alone; otherwise the
    // versions are compared as a third key, which matters only when cedent id and id are equal.
    if (this.version == null && other.version == null) {
      return chain.result();
    }
    return chain
        .compare(this.version, other.version)
        .result();
  }

  /**
   * Creates an id without a version; KnowledgeBaseMetadata refuses such an id in its constructor.
   */
  public static KnowledgeBaseId create(final String id, final String cedentId) {
    return new KnowledgeBaseId(id, cedentId, null);
  }

  public static KnowledgeBaseId create(final String id, final String cedentId, final Version version) {
    return new KnowledgeBaseId(id, cedentId, version);
  }
}
