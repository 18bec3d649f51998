/*
 * Base for slots that keep a fixed Type and a mutable status, which starts as INVALID until a
 * caller sets it.
 */
package com.weldatec.reflex.ras.api.product.cdi.data;

import com.weldatec.reflex.ras.api.product.cdi.base.Type;

public abstract class AbstractSlot<V> implements Slot<V>{

    private Status status = Status.INVALID;
    final private Type type;

    protected AbstractSlot(Type type) {
        this.type = type;
    }

    @Override
    public Slot.Status getStatus() {
        return status;
    }

    @Override
    public AbstractSlot<V> setStatus(Status stat) {
        status = stat;
        return this;
    }

    @Override
    public Type getType() { return type; }

    @Override
    public Type.TypeTag getTag() {
        return type.getTag();
    }
}
