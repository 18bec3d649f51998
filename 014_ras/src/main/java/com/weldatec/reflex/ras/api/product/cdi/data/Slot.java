/*
 * Contract for a typed value holder that carries a status and exposes its type and that type's
 * tag.
 */
package com.weldatec.reflex.ras.api.product.cdi.data;

import com.weldatec.reflex.ras.api.product.cdi.base.Type;

public interface Slot<V> {
    public V getValue();

    public void setValue(V value);

    public Status getStatus();

    public Slot<V> setStatus(Status stat);

    public Type getType();

    public Type.TypeTag getTag();

    public static enum Status {SET, ACCEPTED, MISSING, INVALID, DEPRECATED, UNKNOWN}
}
