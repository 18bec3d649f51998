package com.weldatec.reflex.ras.api.common;

import java.util.Objects;

/**
 * Base for domain objects identified by a string id; equal when class and id are equal.
 */
public abstract class BasicIdentifiable implements Identifiable {

  private String id;

  protected BasicIdentifiable(final String id) {
    this.id = id;
  }

  @Override
  public String getId() {
    return this.id;
  }

  /**
   * Used by the search result mappers, which fill the id after construction.
   */
  public void setId(final String id) {
    // Changing the id changes hashCode, so do not change it while the object is a key in a hash
    // map or an element of a hash set.
    this.id = id;
  }

  @Override
  public int hashCode() {
    // Includes the class, matching the class check in equals.
    return Objects.hash(getClass(), this.id);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {return true;}
    if (obj == null) {return false;}
    if (getClass() != obj.getClass()) {return false;}
    final BasicIdentifiable other = (BasicIdentifiable) obj;
    return Objects.equals(this.id, other.id);
  }

}
