/*
 * Immutable tag: a name, an optional value, an inherited flag and a context path held as a deque
 * of strings. Equality and hash cover all four, so the same tag name in another context or with
 * another value is a different tag.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;

import java.util.Deque;

public class TagImpl extends AbstractNamedInternalApiObject implements Tag {

  private final Optional<Object> value;
  private final boolean inherited;
  private final Deque<String> context;

  public TagImpl(String name, boolean inherited, Deque<String> context) {
    super(name);
    this.value = Optional.absent();
    this.inherited = inherited;
    this.context = context;
  }

  public TagImpl(String name, Object value, boolean inherited, Deque<String> context) {
    super(name);
    // Guava's Optional.of rejects null, so a null value throws NullPointerException; the other
    // constructor builds a tag without a value.
    this.value = Optional.of(value);
    this.inherited = inherited;
    this.context = context;
  }

  @Override
  public Optional<Object> getValue() {
    return value;
  }

  @Override
  public Deque<String> getContext() {
    return context;
  }

  @Override
  public boolean isInherited() {
    return inherited;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false. The context is hashed
    // without a null check, so hashCode and equals need a non-null context.
    result = prime * result + (inherited ? 1231 : 1237);
    result = prime * result + (value == null ? 0 : value.hashCode());
    result = prime * result + context.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    TagImpl other = (TagImpl) obj;
    if (inherited != other.inherited) {
      return false;
    }
    if (value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!value.equals(other.value)) {
      return false;
    }

    if (!context.equals(other.context)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Prints name=value for a valued tag, for example age=42, and just the name otherwise.
    return getName() + (getValue().isPresent() ? "=" + getValue().get() : "");
  }
}
