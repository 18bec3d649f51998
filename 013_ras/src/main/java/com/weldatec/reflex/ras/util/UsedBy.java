package com.weldatec.reflex.ras.util;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * UsedBy is just an execution tree flag. It is used to use the "Find Usage" command of the IDE. It warns the
 * programmer that some part of the code/method/class is used in various other sources and that changing the code
 * may break/change the behaviour of other things.
 */
@Retention(RetentionPolicy.SOURCE)
@Repeatable(ApiUsage.class)
public @interface UsedBy {

    /**
     * A pointer or reference (sometimes just a note) to what uses something.
     */
    String value();

    /**
     * Whether the user makes use of the result of the annotated code.
     */
    boolean resultUsed() default false;
}
