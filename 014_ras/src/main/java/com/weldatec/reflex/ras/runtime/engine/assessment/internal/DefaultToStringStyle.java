/*
 * Shared commons-lang ToStringStyle singleton that prints the short class name and omits the
 * identity hash, giving output like `Foo[a=1]` instead of `com.x.Foo@1a2b[a=1]`.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import org.apache.commons.lang3.builder.StandardToStringStyle;

public class DefaultToStringStyle extends StandardToStringStyle {

    private static final long serialVersionUID = 1L;

    private static final DefaultToStringStyle INSTANCE = new DefaultToStringStyle();

    private DefaultToStringStyle() {
        setUseShortClassName(true);
        setUseIdentityHashCode(false);
    }

    public static DefaultToStringStyle getInstance() {
        return INSTANCE;
    }
}
